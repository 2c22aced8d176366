/*
 * Builds one slide of the animated slider: an image that fills the slide, with a semi-transparent
 * black footer at the bottom that holds a title and an optional description. buildUI creates the
 * whole view tree once, from the constructor. updateModel then fills the title, description and
 * image from a cell, and parentScaleChanged resizes both texts whenever the owning slider changes
 * its scale.
 */
package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.utils.adapter.AFItem;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache;

import java.io.File;

public class AnimatedSliderItem extends AFItem<LEAnimatedSliderDescription.Cell> {

	private TextView _titleView;
	private TextView _descriptionView;
	private AsyncImageView _imageView;

	/**
	 * Last cell bound to this view, compared by reference, so binding the same cell object again
	 * skips resetting the texts and reloading the image.
	 */
	private LEAnimatedSliderDescription.Cell _prevModel;

	public AnimatedSliderItem(Context context) {
		super(context);

		buildUI();
	}

	@Override
	public void updateModel(LEAnimatedSliderDescription.Cell model) {
		if (model != _prevModel) {
			_titleView.setText(model.getTitle());
			// A null or empty description hides the view with GONE, so the footer shrinks to the
			// title alone instead of keeping an empty row.
			if (TextUtils.isEmpty(model.getDescription())) {
				_descriptionView.setVisibility(View.GONE);
			} else {
				_descriptionView.setText(model.getDescription());
				_descriptionView.setVisibility(View.VISIBLE);
			}
			// The image loads asynchronously through the bitmap cache, keyed by the file and a
			// 512x512 size; the black ColorDrawable given to the view is shown until the bitmap
			// arrives.
			_imageView.load(BitmapCache.getKey(new File(model.getImagePath()), 512, 512));

			_prevModel = model;
		}
	}

	private void buildUI() {
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.HORIZONTAL);

		// construct the item

		FrameLayout contents = new FrameLayout(getContext());
		contents.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		{
			LinearLayout footer = new LinearLayout(getContext());
			FrameLayout.LayoutParams lpFooter = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lpFooter.gravity = Gravity.BOTTOM;
			footer.setLayoutParams(lpFooter);
			// ARGB colour: alpha 0xAA (170 of 255) over black, so the footer darkens the image
			// beneath it without hiding it.
			footer.setBackgroundColor(0xAA000000);
			footer.setOrientation(LinearLayout.VERTICAL);
			{
				_titleView = new TextView(getContext());
				_titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				_titleView.setTextColor(Color.WHITE);
				_titleView.setBackgroundColor(Color.TRANSPARENT);
				// A fixed two-line height keeps every footer title the same size; longer titles
				// are cut with an ellipsis at the end.
				_titleView.setLines(2);
				_titleView.setEllipsize(TextUtils.TruncateAt.END);

				_descriptionView = new TextView(getContext());
				_descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				_descriptionView.setTextColor(Color.WHITE);
				_descriptionView.setBackgroundColor(Color.TRANSPARENT);

				footer.addView(_titleView);
				footer.addView(_descriptionView);
			}

			_imageView = new AsyncImageView(getContext(), new ColorDrawable(Color.BLACK));
			_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			_imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			_imageView.setFocusable(false);
			_imageView.setClickable(false);

			// Order matters: the FrameLayout draws children in insertion order, so the footer
			// added second sits on top of the image.
			contents.addView(_imageView);
			contents.addView(footer);
		}

		addView(contents);
	}

	/**
	 * LEAnimatedSlider calls this method when the parent apply a transformation
	 * 
	 * @param newScale
	 *            the new scale factor
	 */
	public void parentScaleChanged(double newScale) {
		// Base size is 12 dip multiplied by the scale, e.g. a scale of 0.5 gives 6 dip and a scale
		// of 2 gives 24 dip.
		_titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (12 * newScale));
		_descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (12 * newScale));
	}

}
