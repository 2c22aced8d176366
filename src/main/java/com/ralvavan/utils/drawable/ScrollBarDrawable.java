package com.ralvavan.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Scroll indicator drawn by a view over its content: a rounded bar of the given size along the
 * right edge (vertical) or the bottom edge (horizontal) of the area set by setMaxRight/setMaxBottom.
 * Once shown it stays a moment, then fades out, unless it is always visible.
 */
public class ScrollBarDrawable extends Drawable {

	private static final long VISIBLE_TIME = 1000;
	private static final long FADE_TIME = 300;

	private final boolean _vertical;
	private final int _thickness;
	private final int _margin;
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF _rect = new RectF();

	private int _size = -1;
	private int _maxRight, _maxBottom;
	private float _value;
	private boolean _alwaysVisible;
	/** Time the bar was last shown; 0 when hidden. */
	private long _shownAt;

	public ScrollBarDrawable(Context context, boolean vertical) {
		_vertical = vertical;
		_thickness = Pixels.convertDipsToPixels(4);
		_margin = Pixels.convertDipsToPixels(2);
		_paint.setColor(0x99808080);
		_shownAt = SystemClock.uptimeMillis();
	}

	public void shownAtStart(boolean shown) {
		_shownAt = shown ? SystemClock.uptimeMillis() : 0;
	}

	public void setAlwaysVisible(boolean alwaysVisible) {
		_alwaysVisible = alwaysVisible;
		invalidateSelf();
	}

	/**
	 * @param size length of the bar, in pixels
	 */
	public void setSize(int size) {
		_size = size;
	}

	public int getSize() {
		return _size;
	}

	public boolean isSizeReady() {
		return _size > 0;
	}

	public void setMaxRight(int maxRight) {
		_maxRight = maxRight;
	}

	public void setMaxBottom(int maxBottom) {
		_maxBottom = maxBottom;
	}

	/**
	 * @param value scrolled fraction, from 0 (start) to 1 (end)
	 * @param show whether the bar shows (again) for a moment
	 */
	public void setCurrentValue(float value, boolean show) {
		_value = Float.isNaN(value) ? 0 : Math.max(0, Math.min(1, value));
		if (show)
			_shownAt = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	public void hide() {
		_shownAt = 0;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!isSizeReady())
			return;
		int alpha = 255;
		if (!_alwaysVisible) {
			long elapsed = SystemClock.uptimeMillis() - _shownAt;
			if (_shownAt == 0 || elapsed >= VISIBLE_TIME + FADE_TIME)
				return;
			if (elapsed > VISIBLE_TIME)
				alpha = (int) (255 * (VISIBLE_TIME + FADE_TIME - elapsed) / FADE_TIME);
			// Redraws until the fade ends.
			invalidateSelf();
		}
		if (_vertical) {
			float top = _value * (_maxBottom - _size);
			_rect.set(_maxRight - _margin - _thickness, top, _maxRight - _margin, top + _size);
		} else {
			float left = _value * (_maxRight - _size);
			_rect.set(left, _maxBottom - _margin - _thickness, left + _size, _maxBottom - _margin);
		}
		int baseAlpha = _paint.getAlpha();
		_paint.setAlpha(baseAlpha * alpha / 255);
		canvas.drawRoundRect(_rect, _thickness / 2f, _thickness / 2f, _paint);
		_paint.setAlpha(baseAlpha);
	}

	@Override
	public void setAlpha(int alpha) {
		_paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		_paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
