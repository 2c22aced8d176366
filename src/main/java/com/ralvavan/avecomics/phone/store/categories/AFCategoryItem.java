/*
 * Builds one category-list row from an AFDBCategory: an icon, a vertical separator image and a
 * one-line bold title side by side. buildUI creates the children once in the constructor.
 * updateModel then makes the row either a full cell, sized and padded by its getItemTypePosition
 * value, or a thin disabled spacer when the title is empty. The last non-null model is remembered,
 * so unbindAllResources can drop the background and icon bitmap and bindAllResources can restore
 * them by replaying updateModel.
 */
package com.ralvavan.avecomics.phone.store.categories;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFItemOptimized;
import com.ralvavan.utils.widgets.AsyncImageView;

public class AFCategoryItem
		extends
		AFItemOptimized<AFDBCategory>
{
	// Views
	private AsyncImageView _imageViewIcon;
	private ImageView _imageViewSeparator;
	private TextView _textViewTitle;

	/**
	 * Stays null until updateModel gets a non-null model; a null model leaves it unchanged.
	 */
	private AFDBCategory _modelBindUnbind = null;

	public AFCategoryItem(Context context)
	{
		super(context);
		buildUI();
	}

	protected void buildUI()
	{
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(45)));
		setMultipleBackground(R.drawable.avecomics_phone_categorycell_top, R.drawable.avecomics_phone_categorycell_middle,
				R.drawable.avecomics_phone_categorycell_bottom, R.drawable.avecomics_phone_categorycell_alone);

		_imageViewIcon = new AsyncImageView(getContext());
		_imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		_imageViewIcon.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(45), Pixels
				.convertDipsToPixels(45)));

		_imageViewSeparator = new ImageView(getContext());
		_imageViewSeparator.setScaleType(ImageView.ScaleType.FIT_XY);
		_imageViewSeparator.setImageResource(R.drawable.avecomics_phone_separateur_vertical);
		_imageViewSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		_imageViewSeparator.setPadding(0, 0, 0, 0);

		// Pressed maps to white and any other state to the app color. The empty state set matches
		// everything, and the first matching entry wins, so it must stay last.
		ColorStateList colorsTitle = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
				new int[] {} }, new int[] {

		Color.WHITE, getResources().getColor(R.color.avecomics_color) });

		_textViewTitle = new TextView(getContext());
		_textViewTitle.setMaxLines(1);
		_textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
		_textViewTitle.setTextSize(14);
		_textViewTitle.setGravity(Gravity.CENTER_VERTICAL);
		_textViewTitle.setTypeface(Typeface.create(_textViewTitle.getTypeface(), Typeface.BOLD));
		_textViewTitle.setTextColor(colorsTitle);
		LinearLayout.LayoutParams paramsTextViewTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				Pixels.convertDipsToPixels(45));
		// This margin is 10 raw pixels, not converted from dips like the other sizes.
		paramsTextViewTitle.leftMargin = 10;

		_textViewTitle.setLayoutParams(paramsTextViewTitle);

		addView(_imageViewIcon);
		addView(_imageViewSeparator);
		addView(_textViewTitle);
	}

	@Override
	public void updateModel(AFDBCategory model)
	{
		if (model != null)
		{
            _modelBindUnbind = model;
			// -1 means no resource. When both a resource and a URL are set, the URL is applied
			// last; when neither is set, the icon keeps its earlier image.
			if (model.getIconRessourceID() != -1) {
				_imageViewIcon.setUrl(null);
				_imageViewIcon.setImageResource(model.getIconRessourceID());
			}

			if (model.getIconUrl() != null) {
				_imageViewIcon.setUrl(model.getIconUrl());
			}

			// getTitle must be non-null here, since equals is called on it.
			if (model.getTitle().equals(""))
			{
                // Empty title: render as a thin disabled separator row
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(15)));

                setBackgroundDrawable(null);
                _imageViewIcon.setVisibility(View.GONE);
                _imageViewSeparator.setVisibility(View.GONE);
                _textViewTitle.setVisibility(View.GONE);
                setEnabled(false);
			} else
			{
                // The height is 45dp converted to pixels plus this offset, which is in raw pixels:
                // First or Last adds 5, Alone adds 10 and Middle adds 0.
                ItemPosition pos = getItemTypePosition();
                int sizeVerticalOffset = 0;

                if (pos == ItemPosition.First || pos == ItemPosition.Last) {
                    sizeVerticalOffset = 5;
                }

                if (pos == ItemPosition.Alone) {
                    sizeVerticalOffset = 10;
                }

                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Pixels
						.convertDipsToPixels(45) + sizeVerticalOffset));
                // Background, visibility and enabled state are restored here because the spacer
                // branch removes them from the same view.
                setMultipleBackground(R.drawable.avecomics_phone_categorycell_top, R.drawable.avecomics_phone_categorycell_middle,
                        R.drawable.avecomics_phone_categorycell_bottom, R.drawable.avecomics_phone_categorycell_alone);

				int paddingTopBottom = Pixels.convertDipsToPixels(4);
				int paddingLeftRight = Pixels.convertDipsToPixels(7);

				// Left and right padding are 7dp on every path. First gets top padding only, Last
				// bottom only, Middle neither, and any other position, such as Alone, gets both.
				if (pos == ItemPosition.First)
				{
					setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, 0);
				} else if (pos == ItemPosition.Last)
                {
					setPadding(paddingLeftRight, 0, paddingLeftRight, paddingTopBottom);
                } else if (pos == ItemPosition.Middle)
                {
                    setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
                } else
				{
					setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
				}

                _imageViewIcon.setVisibility(View.VISIBLE);
                _imageViewSeparator.setVisibility(View.VISIBLE);
                _textViewTitle.setVisibility(View.VISIBLE);
                setEnabled(true);

				_textViewTitle.setText(model.getTitle());
			}
		}
	}

    /**
     * Restores the position background when getResBackground is not -1, then the icon, title and
     * sizing by replaying updateModel. A spacer model clears the background again during that
     * replay.
     */
    public void bindAllResources() {

        // Bind bckg
        int resBackground = getResBackground();
        if (resBackground != -1) {
            setBackgroundResource(resBackground);
        }

        if (_modelBindUnbind != null) {
            updateModel(_modelBindUnbind);
        }
	}

    /**
     * Keeps _modelBindUnbind so that bindAllResources can rebuild what this drops.
     */
    public void unbindAllResources() {
        // Unbind bckg
        setBackgroundDrawable(null);
        // Unbind bitmaps
        _imageViewIcon.setImageBitmap(null);
	}
}
