/*
 * Holds up to a fixed number of values in an LRU cache, each stamped with the time it was put, and
 * treats entries older than the time-to-live as absent. The defaults are 15 entries and ten
 * minutes. Every method except size synchronizes on the cache.
 */
package com.ralvavan.utils.cache;

import android.util.LruCache;

public class CacheService<K, T> {

	public static final long KIOSK_KIT_DEFAULT_TTL = 10 * 60 * 1000;

	public static final int KIOSK_KIT_DEFAULT_MAX_ITEMS = 15;

	private long _ttl;

	private final LruCache _lruCache;

	public CacheService(long timeToLive, int maxItems) {
		_ttl = timeToLive;
		// sizeOf is not overridden, so each entry counts as 1 and maxItems is an entry count.
		_lruCache = new LruCache(maxItems);
	}

	public CacheService(long timeToLive) {
		_ttl = timeToLive;
		_lruCache = new LruCache(KIOSK_KIT_DEFAULT_MAX_ITEMS);
	}

	public CacheService(int maxItems) {
		_ttl = KIOSK_KIT_DEFAULT_TTL;
		_lruCache = new LruCache(maxItems);
	}

	public CacheService() {
		_ttl = KIOSK_KIT_DEFAULT_TTL;
		_lruCache = new LruCache(KIOSK_KIT_DEFAULT_MAX_ITEMS);
	}

	public void put(K key, T value) {
		synchronized (_lruCache) {
			_lruCache.put(key, new CacheObject(value));
		}
	}

	public T get(K key) {
		T value = null;

		synchronized (_lruCache) {
			CacheObject cacheObject = (CacheObject) _lruCache.get(key);

			if (cacheObject != null) {
				long now = System.currentTimeMillis();
				// The stamp is set at put and never refreshed by get, so an entry expires ttl ms
				// after it was stored, however often it is read. An expired entry is removed and
				// null is returned. Example: with the default TTL, a value put at t is returned at
				// t + 600000 but not at t + 600001.
				if (now > (cacheObject._lastAccessed + _ttl))
					remove(key);
				else
					value = cacheObject._value;
			}
		}

		return value;
	}

	public void remove(K key) {
		synchronized (_lruCache){
			_lruCache.remove(key);	
		}
	}

	public void clear() {
		synchronized (_lruCache){
			_lruCache.evictAll();
		}
	}

	public int size(){
		return _lruCache.size();
	}

	protected class CacheObject {
		protected T _value;

		protected long _lastAccessed = System.currentTimeMillis();

		protected CacheObject(T value) {
			this._value = value;
		}
	}
}
