package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

/**
 * Geometry of the annotations drawn over a page.
 */
class AnnotationDrawingHelper {

	/**
	 * @return left, top, right, bottom of each rect as fractions of the bounds' width and height,
	 *         or null
	 */
	static float[] getRatiosFrom(RectF bounds, RectF[] rects) {
		if (rects == null || bounds == null || bounds.width() <= 0 || bounds.height() <= 0) {
			return null;
		}
		float[] ratios = new float[rects.length * 4];
		for (int i = 0; i < rects.length; i++) {
			ratios[4 * i] = (rects[i].left - bounds.left) / bounds.width();
			ratios[4 * i + 1] = (rects[i].top - bounds.top) / bounds.height();
			ratios[4 * i + 2] = (rects[i].right - bounds.left) / bounds.width();
			ratios[4 * i + 3] = (rects[i].bottom - bounds.top) / bounds.height();
		}
		return ratios;
	}
}
