package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * The "after" picture, drawn from the cursor to its right edge: level 0 shows the whole picture.
 */
class AfterClipDrawable extends BitmapDrawable {

	private final Rect _clip = new Rect();

	AfterClipDrawable(Resources res, Bitmap bitmap) {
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
		_clip.set(bounds.left + bounds.width() * getLevel() / 10000, bounds.top, bounds.right, bounds.bottom);
		canvas.save();
		canvas.clipRect(_clip);
		super.draw(canvas);
		canvas.restore();
	}
}
