/*
 * Grid cell for one comic: a cover image with a number overlaid at its bottom-left, and title and
 * publisher lines below it. buildUI creates the view tree once from the constructor. updateModel
 * then refills the cover URL, number, title and publisher from a model without rebuilding any
 * views. The cover is an AsyncImageView that loads from the model's default cover path and has a
 * default image resource set.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFItemOptimized;
import com.ralvavan.utils.widgets.AsyncImageView;

public class AFProductGridItem extends AFItemOptimized<AFDBComicLight> {

	// Image view cover
	private AsyncImageView _imageViewThumbCover;
	// Textview to show the line num
	private TextView _textViewNum;
	// TextView to show the article title
	private TextView _textViewTitle;
	// Textview to show the publisher name
	private TextView _textViewAuthors;

	public AFProductGridItem(Context context) {
		super(context);
		buildUI();
	}

	/***
	 * Build the item view
	 */
	public void buildUI() {
		setOrientation(LinearLayout.VERTICAL);

		// A fixed 100 by 130dp box gives every cover area the same size, whatever the proportions
		// of the image.
		FrameLayout layoutTop = new FrameLayout(getContext());
		LayoutParams paramsLayoutTop = new LayoutParams(
				Pixels.convertDipsToPixels(100),
				Pixels.convertDipsToPixels(130));
		paramsLayoutTop.gravity = Gravity.CENTER_HORIZONTAL;
		layoutTop.setLayoutParams(paramsLayoutTop);

		_imageViewThumbCover = new AsyncImageView(getContext());
		// CENTER_INSIDE scales the cover down to fit without cropping it.
		_imageViewThumbCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		_imageViewThumbCover
				.setDefaultImageResource(R.drawable.avecomics_phone_cover_wait);
		FrameLayout.LayoutParams paramsImageViewThumbCover = new FrameLayout.LayoutParams(
				Pixels.convertDipsToPixels(100), LayoutParams.WRAP_CONTENT);
		// The cover is anchored bottom-centre, so covers shorter than 130dp line up on their
		// bottom edge.
		paramsImageViewThumbCover.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		_imageViewThumbCover.setLayoutParams(paramsImageViewThumbCover);

		_textViewNum = new TextView(getContext());
		_textViewNum.setSingleLine();
		_textViewNum.setEllipsize(TextUtils.TruncateAt.END);
		_textViewNum.setGravity(Gravity.CENTER);
		_textViewNum.setTextSize(20);
		_textViewNum.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams paramsTextViewNum = new FrameLayout.LayoutParams(
				Pixels.convertDipsToPixels(40), Pixels.convertDipsToPixels(30));
		// Only BOTTOM is given, so the number sits at the bottom-left corner, drawn over the lower
		// part of the cover.
		paramsTextViewNum.gravity = Gravity.BOTTOM;
		_textViewNum.setLayoutParams(paramsTextViewNum);
		layoutTop.addView(_imageViewThumbCover);
		layoutTop.addView(_textViewNum);

		LinearLayout layoutBottom = new LinearLayout(getContext());
		layoutBottom.setOrientation(LinearLayout.VERTICAL);
		LayoutParams paramsLayoutBottom = new LayoutParams(
				Pixels.convertDipsToPixels(130), LayoutParams.WRAP_CONTENT);
		// This margin of 8 and the paddings of 5 below are raw pixels, not converted from dp like
		// the other sizes.
		paramsLayoutBottom.topMargin = 8;
		paramsLayoutBottom.gravity = Gravity.CENTER_HORIZONTAL;
		layoutBottom.setLayoutParams(paramsLayoutBottom);

		_textViewTitle = new TextView(getContext());
		// Long titles and publisher names are cut to one line ending in an ellipsis within the
		// 130dp block.
		_textViewTitle.setSingleLine();
		_textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
		_textViewTitle.setPadding(5, 0, 5, 0);
		_textViewTitle.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_textViewAuthors = new TextView(getContext());
		_textViewAuthors.setSingleLine();
		_textViewAuthors.setEllipsize(TextUtils.TruncateAt.END);
		_textViewAuthors.setPadding(5, 0, 5, 0);
		_textViewAuthors.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutBottom.addView(_textViewTitle);
		layoutBottom.addView(_textViewAuthors);

		LinearLayout layoutBottomBackground = new LinearLayout(getContext());
		layoutBottomBackground.setOrientation(LinearLayout.VERTICAL);
		LayoutParams paramsLayoutBottomBackground = new LayoutParams(
				LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(55));
		layoutBottomBackground.setLayoutParams(paramsLayoutBottomBackground);
		layoutBottomBackground.addView(layoutBottom);

		LinearLayout layoutItem = new LinearLayout(getContext());
		layoutItem.setOrientation(LinearLayout.VERTICAL);
		layoutItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		layoutItem.addView(layoutTop);
		layoutItem.addView(layoutBottomBackground);

		addView(layoutItem);
	}

	@Override
	public void updateModel(AFDBComicLight model) {
		// A null model leaves the previous contents on screen.
		if (model != null) {
			_imageViewThumbCover.setUrl(model
					.getCoverDefaultPath(getContext()));
			// Concatenating with "" turns the int into text, so 7 becomes "7"; the 40dp
			// single-line view ellipsizes numbers too long to fit.
			_textViewNum.setText("" + getItemReelPosition());
			_textViewTitle.setText(model.getTitle());
			_textViewAuthors.setText(model.getPublisherName());
		}
	}

}
