package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.view.View;
import android.widget.AdapterView;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

import java.util.List;

/**
 * Selection in the gallery of the before thumbnails: while the user scrolls, the thumbnail is
 * previewed in a popup; once the item is validated, the before image is loaded.
 */
class BeforeThumbsItemListener implements GalleryAbsSpinnerNoInteraction.OnItemSelectedListener {

	protected final LEImageComparator _comparator;
	private final List<BitmapWrapper> _thumbs;
	private final GalleryAbsSpinnerNoInteraction _gallery;

	BeforeThumbsItemListener(LEImageComparator comparator, List<BitmapWrapper> thumbs,
			GalleryAbsSpinnerNoInteraction gallery) {
		_comparator = comparator;
		_thumbs = thumbs;
		_gallery = gallery;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		_comparator.showPopup(position, _thumbs, view != null ? view : _gallery);
		_comparator.refreshSelectorsFadeOutTimer();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		_comparator.dismissPopup();
	}

	@Override
	public void onItemValidated(int position) {
		_comparator.dismissPopup();
		loadImageAtPosition(position);
	}

	protected void loadImageAtPosition(int position) {
		_comparator.loadBeforeImageAtPosition(position);
	}
}
