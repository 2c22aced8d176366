/*
 * Remembers when each key was last recorded and answers whether that happened within a
 * time-to-live, ten minutes (600000 ms) by default. Keys are held as CacheRequestObject wrappers
 * in a CopyOnWriteArraySet. Every method holds the set's monitor, so lookup, refresh and insert
 * happen as one step. Lookups scan the set linearly because a wrapper is matched against a raw key
 * through its own equals.
 */
package com.ralvavan.utils.cache;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class CacheRequestTimer<K> {

	public static final long KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL = 10 * 60 * 1000;

	private long _ttl;
	private final CopyOnWriteArraySet _cacheRequestTimer;

	public CacheRequestTimer(long timeToLive) {
		_ttl = timeToLive;
		_cacheRequestTimer = new CopyOnWriteArraySet();
	}

	public CacheRequestTimer() {
		_ttl = KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL;
		_cacheRequestTimer = new CopyOnWriteArraySet();
	}

	public void add(K key) {
		synchronized (_cacheRequestTimer){
			Iterator<CacheRequestObject> it = _cacheRequestTimer.iterator();
			CacheRequestObject found = null;
			while (it.hasNext()) {
				CacheRequestObject entry = it.next();
				// The call goes through the wrapper's equals, which compares the wrapped value
				// with the raw key, not the key's equals.
				if (entry.equals(key)) {
					found = entry;
					break;
				}
			}

			// Adding a known key again refreshes its timestamp instead of adding a second wrapper.
			if (found != null)
				found._lastAccessed = System.currentTimeMillis();
			else
				_cacheRequestTimer.add(new CacheRequestObject(key));
		}
	}

	public boolean isUpToDate(K key) {
		synchronized (_cacheRequestTimer) {
			Iterator<CacheRequestObject> it = _cacheRequestTimer.iterator();
			CacheRequestObject found = null;
			while (it.hasNext()) {
				CacheRequestObject entry = it.next();
				if (entry.equals(key)) {
					found = entry;
					break;
				}
			}

			if (found != null) {
				long now = System.currentTimeMillis();

				// The check is strictly before the deadline. With the default TTL, a key added at
				// t is current until t + 599999 ms and stale from t + 600000.
				if (now < (found._lastAccessed + _ttl))
					return true;
			}
		}
		return false;
	}

    public void remove(K key)
    {
        synchronized (_cacheRequestTimer){
            // the set holds wrappers, so look up the wrapper of the key first
            for (Object entry : _cacheRequestTimer) {
                if (entry.equals(key)) {
                    _cacheRequestTimer.remove(entry);
                    break;
                }
            }
        }
    }

	public void clear() {
		synchronized (_cacheRequestTimer){
			_cacheRequestTimer.clear();
		}
	}

	protected class CacheRequestObject {
		protected K _value;

		protected long _lastAccessed = System.currentTimeMillis();

		protected CacheRequestObject(K value) {
			this._value = value;
		}

		/**
		 * Matches either another wrapper by value or a bare key. CopyOnWriteArraySet tests
		 * membership with equals alone.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof CacheRequestTimer.CacheRequestObject)
				return _value.equals(((CacheRequestObject) obj)._value);
			return _value.equals(obj);
		}
	}
}
