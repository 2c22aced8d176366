package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Shadow of a cover standing on a shelf: the image keeps its bottom edge on the bottom of the
 * result, and a blurred shadow spreads over the padding on its left, top and right.
 */
public class ShelfShadowImageProcessor implements ImageProcessor
{
	private int _shadowPadding = 5;
	private int _shadowColor = Color.argb(120, 0, 0, 0);

	public void setShadowPadding(int shadowPadding)
	{
		_shadowPadding = shadowPadding;
	}

	public void setShadowColor(int shadowColor)
	{
		_shadowColor = shadowColor;
	}

	@Override
	public Bitmap processImage(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap result = Bitmap.createBitmap(width + 2 * _shadowPadding, height + _shadowPadding, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		if (_shadowPadding > 0)
		{
			Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadowPaint.setColor(_shadowColor);
			shadowPaint.setMaskFilter(new BlurMaskFilter(_shadowPadding, BlurMaskFilter.Blur.OUTER));
			canvas.drawRect(_shadowPadding, _shadowPadding, _shadowPadding + width, _shadowPadding + height, shadowPaint);
		}
		canvas.drawBitmap(bitmap, _shadowPadding, _shadowPadding, null);
		return result;
	}

	@Override
	public String getProcessId()
	{
		return getClass().getName() + _shadowPadding + "_" + _shadowColor;
	}
}
