package com.ralvavan.utils.widgets.galleryview;

import android.view.View;

/**
 * Look of the items of a {@link GalleryAbsSpinnerNoInteraction} by their distance to its centre:
 * the centred item at full size, the others smaller and fainter.
 */
public class ZoomCenterGalleryAnimation {

	private static final float MIN_SCALE = 0.7f;
	private static final float MIN_ALPHA = 0.6f;

	/**
	 * @param distance distance of the item's centre to the gallery's centre, in item widths
	 */
	public void apply(View item, float distance) {
		float factor = Math.min(1f, Math.abs(distance));
		float scale = 1f - (1f - MIN_SCALE) * factor;
		item.setScaleX(scale);
		item.setScaleY(scale);
		item.setAlpha(1f - (1f - MIN_ALPHA) * factor);
	}
}
