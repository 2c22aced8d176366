package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap helpers of the reader (the framework's graphics.BitmapUtils only sizes configs).
 */
public class BitmapUtils {

	/**
	 * A new bitmap, larger by padding on each side, holding the source over a blurred shadow of its
	 * shape in the given colour. The source is left as is.
	 */
	public static Bitmap addShadow(Bitmap source, int padding, int color) {
		Bitmap result = Bitmap.createBitmap(source.getWidth() + 2 * padding, source.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(color);
		if (padding > 0)
			shadowPaint.setMaskFilter(new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL));
		canvas.drawRect(padding, padding, padding + source.getWidth(), padding + source.getHeight(), shadowPaint);
		canvas.drawBitmap(source, padding, padding, null);
		return result;
	}

	/**
	 * Bytes held by the bitmap, or 0 for a null or recycled one.
	 */
	public static int getAllocationByteCount(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled())
			return 0;
		return bitmap.getAllocationByteCount();
	}
}
