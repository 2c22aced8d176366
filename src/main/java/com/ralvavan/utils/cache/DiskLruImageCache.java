package com.ralvavan.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.ralvavan.utils.crypto.MD5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps kept on disk in a size-bounded LRU folder "cachePath/cacheName". Keys may be any text:
 * they are stored under their MD5, which the disk cache accepts as a file name.
 */
public class DiskLruImageCache {

	private static final String TAG = "DiskLruImageCache";
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private final DiskLruCache _diskCache;
	private final Bitmap.CompressFormat _compressFormat;
	private final int _quality;

	/**
	 * @param cachePath parent folder; the application's cache folder when null
	 * @param maxBytes  size above which the least recently used bitmaps are deleted
	 * @param quality   compression quality 0-100 (ignored by PNG)
	 * @throws IOException when the folder can't be opened
	 */
	public DiskLruImageCache(Context context, String cachePath, String cacheName, int maxBytes,
			Bitmap.CompressFormat compressFormat, int quality) throws IOException {
		File parent = cachePath != null ? new File(cachePath) : context.getCacheDir();
		File dir = new File(parent, cacheName);
		_diskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, maxBytes);
		_compressFormat = compressFormat;
		_quality = quality;
	}

	private static String toDiskKey(String key) {
		return MD5.getHashString(key);
	}

	public boolean containsKey(String key) {
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = _diskCache.get(toDiskKey(key));
			return snapshot != null;
		} catch (IOException e) {
			Log.w(TAG, "containsKey " + key + ": " + e.getMessage());
			return false;
		} finally {
			if (snapshot != null)
				snapshot.close();
		}
	}

	/**
	 * Writes the bitmap; a key being written by another thread at the same time is skipped.
	 */
	public void put(String key, Bitmap bitmap) {
		DiskLruCache.Editor editor = null;
		try {
			editor = _diskCache.edit(toDiskKey(key));
			if (editor == null)
				return;
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
			boolean written;
			try {
				written = bitmap.compress(_compressFormat, _quality, out);
			} finally {
				out.close();
			}
			if (written) {
				editor.commit();
				_diskCache.flush();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			Log.w(TAG, "put " + key + ": " + e.getMessage());
			try {
				if (editor != null)
					editor.abort();
			} catch (IOException ignored) {
			}
		}
	}

	public Bitmap getBitmap(String key) {
		return getBitmap(key, null);
	}

	/**
	 * @param reuse a mutable bitmap of the same size whose memory is reused, or null
	 * @return the stored bitmap, or null when the key is unknown or unreadable
	 */
	public Bitmap getBitmap(String key, Bitmap reuse) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (reuse != null && reuse.isMutable() && !reuse.isRecycled()) {
			options.inMutable = true;
			options.inBitmap = reuse;
		}
		try {
			return decode(key, options);
		} catch (IllegalArgumentException e) {
			// The bitmap to reuse doesn't fit: decode into a new one.
			return decode(key, new BitmapFactory.Options());
		}
	}

	private Bitmap decode(String key, BitmapFactory.Options options) {
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = _diskCache.get(toDiskKey(key));
			if (snapshot == null)
				return null;
			InputStream in = snapshot.getInputStream(0);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			Log.w(TAG, "getBitmap " + key + ": " + e.getMessage());
			return null;
		} finally {
			if (snapshot != null)
				snapshot.close();
		}
	}
}
