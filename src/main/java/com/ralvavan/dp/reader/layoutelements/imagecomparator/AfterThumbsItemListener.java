package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

import java.util.List;

/**
 * Selection in the gallery of the after thumbnails: as for the before thumbnails, but once the
 * item is validated, the after image is loaded.
 */
class AfterThumbsItemListener extends BeforeThumbsItemListener {

	AfterThumbsItemListener(LEImageComparator comparator, List<BitmapWrapper> thumbs,
			GalleryAbsSpinnerNoInteraction gallery) {
		super(comparator, thumbs, gallery);
	}

	@Override
	protected void loadImageAtPosition(int position) {
		_comparator.loadAfterImageAtPosition(position);
	}
}
