/*
 * Stand-in for the outside bitmap manager's BitmapCache (com.github.garlatro.dwiinaar.bitmapmanager),
 * which no registry serves. Written from its callers (AnimatedAsyncImageView, the reader's
 * DebugBar and AnimatedSliderItem): a process-wide memory cache of decoded bitmaps by Key, with
 * background decoding and listeners subscribed per key. Listener calls may come from a worker
 * thread.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BitmapCache {

	public interface Listener {
		void onBitmapLoaded(Key key, Bitmap value);

		void onBitmapEvicted(Key key, boolean complete, Bitmap oldValue, Bitmap newValue);

		void onBitmapDecodingError(Key key, Throwable e);
	}

	/** Decode options; mCancel and requestCancelDecode() come from BitmapFactory.Options. */
	public static class Options extends BitmapFactory.Options {
	}

	/** Identifies one image source; equal keys share one cached bitmap. */
	public abstract static class Key {
		abstract Bitmap decode(Options options) throws Exception;

		abstract Object id();

		@Override
		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass() && ((Key) o).id().equals(id());
		}

		@Override
		public int hashCode() {
			return id().hashCode();
		}

		@Override
		public String toString() {
			return String.valueOf(id());
		}
	}

	private static final class FileKey extends Key {
		final File file;
		final int maxW, maxH;

		FileKey(File file, int maxW, int maxH) {
			this.file = file;
			this.maxW = maxW;
			this.maxH = maxH;
		}

		@Override
		Object id() {
			return file.getAbsolutePath() + "@" + maxW + "x" + maxH;
		}

		@Override
		Bitmap decode(Options options) {
			int sample = 1;
			if (maxW > 0 && maxH > 0) {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
				while (bounds.outWidth / (sample * 2) >= maxW && bounds.outHeight / (sample * 2) >= maxH) {
					sample *= 2;
				}
			}
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}
	}

	private static final class UrlKey extends Key {
		final URL url;

		UrlKey(URL url) {
			this.url = url;
		}

		@Override
		Object id() {
			return url.toString();
		}

		@Override
		Bitmap decode(Options options) throws Exception {
			InputStream in = url.openStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		}
	}

	private static final class ResourceKey extends Key {
		final Context context;
		final int resId;

		ResourceKey(Context context, int resId) {
			this.context = context.getApplicationContext();
			this.resId = resId;
		}

		@Override
		Object id() {
			return resId;
		}

		@Override
		Bitmap decode(Options options) {
			return BitmapFactory.decodeResource(context.getResources(), resId, options);
		}
	}

	private static final LruCache<Key, Bitmap> sCache = new LruCache<Key, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(Key key, Bitmap value) {
			return value.getByteCount();
		}

		@Override
		protected void entryRemoved(boolean evicted, Key key, Bitmap oldValue, Bitmap newValue) {
			for (Listener listener : listenersOf(key)) {
				listener.onBitmapEvicted(key, newValue == null, oldValue, newValue);
			}
		}
	};

	private static final Map<Key, List<Listener>> sListeners = new HashMap<Key, List<Listener>>();
	private static final Map<Key, Future<?>> sPending = new HashMap<Key, Future<?>>();
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
	private static int sHits, sMisses, sErrors;

	private BitmapCache() {
	}

	public static Key getKey(File file) {
		return new FileKey(file, 0, 0);
	}

	public static Key getKey(File file, int maxWidth, int maxHeight) {
		return new FileKey(file, maxWidth, maxHeight);
	}

	public static Key getKey(URL url) {
		return new UrlKey(url);
	}

	public static Key getKey(Context context, int resId) {
		return new ResourceKey(context, resId);
	}

	public static synchronized void subscribe(Key key, Listener listener) {
		List<Listener> list = sListeners.get(key);
		if (list == null) {
			sListeners.put(key, list = new ArrayList<Listener>());
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public static synchronized void unsubscribe(Key key, Listener listener) {
		List<Listener> list = sListeners.get(key);
		if (list != null) {
			list.remove(listener);
			if (list.isEmpty()) {
				sListeners.remove(key);
			}
		}
	}

	private static synchronized List<Listener> listenersOf(Key key) {
		List<Listener> list = sListeners.get(key);
		return list == null ? new ArrayList<Listener>() : new ArrayList<Listener>(list);
	}

	/**
	 * Hands the cached bitmap to the key's listeners at once, or decodes it in the background and
	 * hands it over then. A decode already running for the key is not started twice.
	 */
	public static void asyncDecode(final Key key, final Options options) {
		Bitmap cached = sCache.get(key);
		if (cached != null) {
			sHits++;
			for (Listener listener : listenersOf(key)) {
				listener.onBitmapLoaded(key, cached);
			}
			return;
		}
		synchronized (BitmapCache.class) {
			if (sPending.containsKey(key)) {
				return;
			}
			sMisses++;
			sPending.put(key, sExecutor.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					Throwable error = null;
					try {
						bitmap = key.decode(options);
						if (bitmap == null && !options.mCancel) {
							error = new IllegalArgumentException("Cannot decode " + key);
						}
					} catch (Throwable e) {
						error = e;
					}
					synchronized (BitmapCache.class) {
						sPending.remove(key);
					}
					if (options.mCancel) {
						return;
					}
					if (error != null) {
						sErrors++;
						for (Listener listener : listenersOf(key)) {
							listener.onBitmapDecodingError(key, error);
						}
					} else {
						sCache.put(key, bitmap);
						for (Listener listener : listenersOf(key)) {
							listener.onBitmapLoaded(key, bitmap);
						}
					}
				}
			}));
		}
	}

	public static synchronized void cancelPending(Key key) {
		if (key != null) {
			Future<?> pending = sPending.remove(key);
			if (pending != null) {
				pending.cancel(false);
			}
		}
	}

	/** Drops every cached bitmap; listeners get a complete eviction. */
	public static void gc() {
		sCache.evictAll();
	}

	public static void dumpStats() {
		Log.d("BitmapCache", "size=" + sCache.size() + "/" + sCache.maxSize() + " hits=" + sHits + " misses=" + sMisses
				+ " errors=" + sErrors + " pending=" + sPending.size());
	}
}
