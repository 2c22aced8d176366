package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.util.TypedValue;

/**
 * Synopsis row whose text is sized in page pixels (16 and 12 times the scale) instead of
 * density-independent pixels, so that it keeps its proportion to the page at every zoom.
 */
public class ScaledSynopsisItem extends SynopsisItem {

	public ScaledSynopsisItem(Context context) {
		super(context);
	}

	@Override
	public void updateModel(LESynopsis.SynopsisCellViewModel model) {
		super.updateModel(model);
		applyScale(model.getScale());
	}

	@Override
	public void parentScaleChanged(double newScale) {
		super.parentScaleChanged(newScale);
		applyScale(newScale);
	}

	private void applyScale(double scale) {
		_titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (16 * scale));
		_descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (12 * scale));
	}
}
