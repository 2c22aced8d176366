/*
 * Wraps another drawable and draws it rotated by a fixed angle in degrees about the centre of this
 * wrapper's bounds; nothing is drawn when no drawable is wrapped.
 */
package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.graphics.drawable.DrawableWrapperCompat;

public class RotateDrawableCompat extends DrawableWrapperCompat {

	float _angle;
	
	public RotateDrawableCompat(Drawable drawable, float angle) {
		super(drawable);
		_angle = angle;
	}
	
	@Override
	public void draw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d != null) {
			Rect bounds = getBounds();
			float px = bounds.width() / 2.0f;
			float py = bounds.height() / 2.0f;
			// Restoring to the saved count keeps the rotation from affecting whatever is drawn on
			// this canvas afterwards; bounds (10,20,110,60) give pivot (60,40).
			int saveCount = canvas.save();
			canvas.rotate(_angle, bounds.left + px, bounds.top + py);
			d.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
