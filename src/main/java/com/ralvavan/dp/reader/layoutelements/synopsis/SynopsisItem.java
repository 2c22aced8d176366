/*
 * A list row showing a title above an optional description. buildUI sets the base sizes: 16 and 12
 * dip text, and 5 and 15 px top and bottom padding. updateModel applies the bound model's scale,
 * and parentScaleChanged applies a new scale to a row already shown. Both multiply the same base
 * numbers, so they must change together.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFItem;

public class SynopsisItem extends AFItem<LESynopsis.SynopsisCellViewModel> {

	protected TextView _titleView;
	protected TextView _descriptionView;

	public SynopsisItem(Context context) {
		super(context);
		buildUI();
	}

	@Override
	public void updateModel(LESynopsis.SynopsisCellViewModel model) {

        // Title
        _titleView.setText(model.getTitle());
        // For example, a scale of 1.5 gives a 24 dip title.
        _titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (16 * model.getScale()));

        // Description
        if (TextUtils.isEmpty(model.getDescription())) {
            _descriptionView.setVisibility(View.GONE);
        } else {
            _descriptionView.setText(model.getDescription());
            _descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (12 * model.getScale()));
            _descriptionView.setVisibility(View.VISIBLE);
        	
        }

        // Padding
		setPadding(0, (int) (5*model.getScale()), 0, (int) (15*model.getScale()));
	}

	private void buildUI() {
		// AbsListView layout params, since the row is a ListView child: full width, height
		// wrapping the two texts.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
        // Same padding that updateModel and parentScaleChanged produce at scale 1.
        setPadding(0, 5, 0, 15);
		
		_titleView = new TextView(getContext());
		_titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		_titleView.setTextColor(Color.BLACK);
		_titleView.setBackgroundColor(Color.TRANSPARENT);
		
		_descriptionView = new TextView(getContext());
		_descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		_descriptionView.setTextColor(Color.BLACK);
		_descriptionView.setPadding(5, 0, 0, 0);
        _descriptionView.setBackgroundColor(Color.TRANSPARENT);

		addView(_titleView);
		addView(_descriptionView);
	}
	
	/**
	 * For example, a newScale of 2 gives a 32 dip title, a 24 dip description, and 10/30 px
	 * padding. The description is resized even when it is hidden.
	 */
	public void parentScaleChanged(double newScale) {
		_titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (16*newScale));
		_descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(12*newScale));
		setPadding(0, (int) (5*newScale), 0, (int) (15*newScale));
	}
}
