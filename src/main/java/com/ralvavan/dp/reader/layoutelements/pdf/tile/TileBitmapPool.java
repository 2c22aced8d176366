package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Reusable tile bitmaps (all tiles of a size share the pool).
 */
public class TileBitmapPool {

	private static TileBitmapPool sInstance;

	private final ArrayDeque<Bitmap> _free = new ArrayDeque<Bitmap>();

	public static synchronized TileBitmapPool getInstance() {
		if (sInstance == null) {
			sInstance = new TileBitmapPool();
		}
		return sInstance;
	}

	/**
	 * @return a free bitmap of the size, or a new one
	 */
	public synchronized Bitmap get(int width, int height) {
		for (Bitmap bitmap : _free) {
			if (bitmap.getWidth() == width && bitmap.getHeight() == height && !bitmap.isRecycled()) {
				_free.remove(bitmap);
				return bitmap;
			}
		}
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public synchronized void put(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			_free.push(bitmap);
		}
	}

	/** Drops the free bitmaps. */
	public synchronized void release() {
		_free.clear();
	}
}
