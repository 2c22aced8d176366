/*
 * Keeps the image scaled to fit inside the view, centred horizontally and resting on the bottom
 * edge, by computing the image matrix itself. While FIT_CENTER is asked for, the view really uses
 * MATRIX. updateMatrix recomputes the matrix whenever the drawable, the scale type or the frame
 * changes. It does nothing for other scale types, with no drawable, before the view has a size, or
 * for a drawable without an intrinsic size.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * AsyncImageView that fits its image inside the view, centred horizontally and standing on the
 * bottom edge (covers on a shelf). FIT_CENTER, the default, gives this fit; other scale types work
 * as in ImageView.
 */
public class FitBottomImageView extends AsyncImageView {

	/**
	 * True while FIT_CENTER is the scale type last asked for.
	 */
	private boolean _fitBottom = true;

	public FitBottomImageView(Context context) {
		super(context);
		// Calling super skips the override, so the flag stays true and the view starts with the
		// bottom fit.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		_fitBottom = scaleType == ScaleType.FIT_CENTER;
		super.setScaleType(_fitBottom ? ScaleType.MATRIX : scaleType);
		updateMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// The frame fixes the view's size and so the scale, so the matrix is redone after every
		// frame change.
		updateMatrix();
		return changed;
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (!_fitBottom || drawable == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		// The smaller ratio keeps the whole image visible. Example: a 200x300 view and a 100x100
		// image give scale min(2, 3) = 2. The image becomes 200x200 and is moved by (0, 100), so
		// it sits on the bottom edge.
		float scale = Math.min(viewWidth / (float) width, viewHeight / (float) height);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - width * scale) / 2f, viewHeight - height * scale);
		setImageMatrix(matrix);
	}
}
