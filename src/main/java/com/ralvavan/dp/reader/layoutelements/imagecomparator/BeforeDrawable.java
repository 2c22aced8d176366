package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * The "before" picture, drawn from its left edge up to the cursor: level 0 shows nothing, 10000
 * the whole picture.
 */
class BeforeDrawable extends BitmapDrawable {

	private final Rect _clip = new Rect();

	BeforeDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		_clip.set(bounds.left, bounds.top, bounds.left + bounds.width() * getLevel() / 10000, bounds.bottom);
		canvas.save();
		canvas.clipRect(_clip);
		super.draw(canvas);
		canvas.restore();
	}
}
