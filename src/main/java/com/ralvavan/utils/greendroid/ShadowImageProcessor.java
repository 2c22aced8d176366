package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Puts a blurred drop shadow around the image: the result is larger by the shadow size on every
 * side, with the image in the middle.
 */
public class ShadowImageProcessor implements ImageProcessor
{
	private int _shadowSize = 5;
	private int _shadowColor = Color.argb(120, 0, 0, 0);

	public void setShadowSize(int shadowSize)
	{
		_shadowSize = shadowSize;
	}

	public void setShadowColor(int shadowColor)
	{
		_shadowColor = shadowColor;
	}

	/** Room under the image: the shadow size, so the shadow goes all around. */
	protected int getBottomPadding()
	{
		return _shadowSize;
	}

	@Override
	public Bitmap processImage(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap result = Bitmap.createBitmap(width + 2 * _shadowSize, height + _shadowSize + getBottomPadding(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		if (_shadowSize > 0)
		{
			Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadowPaint.setColor(_shadowColor);
			shadowPaint.setMaskFilter(new BlurMaskFilter(_shadowSize, BlurMaskFilter.Blur.OUTER));
			canvas.drawRect(_shadowSize, _shadowSize, _shadowSize + width, _shadowSize + height, shadowPaint);
		}
		canvas.drawBitmap(bitmap, _shadowSize, _shadowSize, null);
		return result;
	}

	@Override
	public String getProcessId()
	{
		return getClass().getName() + _shadowSize + "_" + _shadowColor;
	}
}
