/*
 * Stand-in for the outside class com.android.graphics.drawable.DrawableWrapperCompat, which no
 * registry serves. Written from its one caller (RotateDrawableCompat): a Drawable that hands every
 * call to the drawable it wraps; getDrawable() returns that drawable.
 */
package com.android.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableWrapperCompat extends Drawable implements Drawable.Callback {

	private Drawable mDrawable;

	public DrawableWrapperCompat(Drawable drawable) {
		mDrawable = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
		}
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mDrawable != null) {
			mDrawable.draw(canvas);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if (mDrawable != null) {
			mDrawable.setBounds(bounds);
		}
	}

	@Override
	protected boolean onStateChange(int[] state) {
		return mDrawable != null && mDrawable.setState(state);
	}

	@Override
	public boolean isStateful() {
		return mDrawable != null && mDrawable.isStateful();
	}

	@Override
	public void setAlpha(int alpha) {
		if (mDrawable != null) {
			mDrawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (mDrawable != null) {
			mDrawable.setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity() {
		return mDrawable != null ? mDrawable.getOpacity() : android.graphics.PixelFormat.TRANSPARENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return mDrawable != null ? mDrawable.getIntrinsicWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return mDrawable != null ? mDrawable.getIntrinsicHeight() : -1;
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		invalidateSelf();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		scheduleSelf(what, when);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}
}
