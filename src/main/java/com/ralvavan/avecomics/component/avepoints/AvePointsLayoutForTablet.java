package com.ralvavan.avecomics.component.avepoints;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.glLibrary.R;

/**
 * This class defines AvePoints layout for tablet
 * 
 */
public class AvePointsLayoutForTablet extends AvePointsLayout {

	/**
	 * Allocates a new AvePointsLayoutForTablet object to display the AvePoints
	 * in tablet layout
	 * 
	 * @param context
	 *            The Activity context needed to inflate the views
	 */
	public AvePointsLayoutForTablet(Context context) {
		// The super constructor has already built every view and filled in the points text, so
		// they can be rearranged here.
		super(context);

		optimizedUIForTablet();
	}

	/**
	 * Optimize UI for a tablet devices
	 */
	private void optimizedUIForTablet() {
		//Disable the read more
		_infoTextView.disableReadMore();
		
		//Add the title
		TextView titleTextView = new TextView(getContext());
		// A single-line bar title replaces the base class's title; long text is cut with an
		// ellipsis.
		titleTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		titleTextView.setBackgroundResource(R.drawable.tablet_other_bar);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(24.0f);
		titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setMaxLines(1);
		titleTextView.setEllipsize(TruncateAt.END);
		titleTextView.setText(R.string.avecomics_points_title);

		// Removing the base title from the scrolling root keeps it from showing twice.
		_rootLayout.removeView(_titleTextView);
		// Index 0 puts the bar above the scroll view, so it stays fixed while the content scrolls.
		addView(titleTextView, 0);
	}

	@Override
	public void bindAllResources() {
		// The base class sets the locale-dependent card images and the root background.
		super.bindAllResources();
		
		AQViewUtils.setBackgroundDrawable(_rootLayout, new GradientDrawable(Orientation.RIGHT_LEFT, new int [] {0xFFFDFDFD,0xFFE9E9F3}));
	}

}
