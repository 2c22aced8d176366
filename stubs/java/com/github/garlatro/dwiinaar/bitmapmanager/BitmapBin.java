/*
 * Stand-in for the outside bitmap manager's BitmapBin (com.github.garlatro.dwiinaar.bitmapmanager),
 * which no registry serves. Written from its callers (the reader's ReaderView and DebugBar): hands
 * out a cleared bitmap of the asked size and config. Nothing is pooled.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapBin {

	private static BitmapBin sInstance;

	private BitmapBin() {
	}

	public static synchronized BitmapBin getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapBin();
		}
		return sInstance;
	}

	public Bitmap claim(int width, int height, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		bitmap.eraseColor(Color.TRANSPARENT);
		return bitmap;
	}

	/** Nothing is pooled, so there is nothing to release. */
	public void gc() {
	}
}
