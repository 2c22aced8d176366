/*
 * Builds a centered loading indicator: an indeterminate spinner followed by a bold,
 * semi-transparent loading label, grouped in an inner row. bindAllResources and unbindAllResources
 * set and clear that row's background drawable, and refresh swaps in a newly built spinner.
 */
package com.ralvavan.avecomics.tablet.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class WaitingView extends LinearLayout{

	private LinearLayout _centerLayout;
	private ProgressBar _waitingProgressBar;
	private TextView _titleTextView;
	public WaitingView(Context context) {
		super(context);
		buildUI();
	}
	
	public void buildUI() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		
		_centerLayout = new LinearLayout(getContext());
		_centerLayout.setOrientation(HORIZONTAL);
		_centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		_waitingProgressBar = new ProgressBar(getContext());
		_waitingProgressBar.setIndeterminate(true);
		LinearLayout.LayoutParams paramsWaitingProgressBar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsWaitingProgressBar.gravity = Gravity.CENTER;
		_waitingProgressBar.setLayoutParams(paramsWaitingProgressBar);
		
		_titleTextView = new TextView(getContext());
		_titleTextView.setText(R.string.tablet_loading);
		// Alpha 192 of 255 gives white at about 75% opacity.
		_titleTextView.setTextColor(Color.argb(192, 255, 255, 255));
		_titleTextView.setTextSize(18);
		// Derives the bold face from the label's current typeface rather than the default one.
		_titleTextView.setTypeface(Typeface.create(_titleTextView.getTypeface(), Typeface.BOLD));
		_titleTextView.setPadding(Pixels.convertDipsToPixels(15), 0, 0, 0);
		LinearLayout.LayoutParams paramsTitleTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsTitleTextView.gravity = Gravity.CENTER;
		_titleTextView.setLayoutParams(paramsTitleTextView);
		
		_centerLayout.addView(_waitingProgressBar);
		_centerLayout.addView(_titleTextView);
		
		addView(_centerLayout);
	}
	
	public void bindAllResources() {
		// Sets the background on the inner row only, not on this full-size view.
		_centerLayout.setBackgroundResource(R.drawable.tablet_waiting_background);
	}
	
	public void unbindAllResources() {
		_centerLayout.setBackgroundDrawable(null);
	}
	
	/**
	 * Replaces the spinner with a fresh one built the same way as in buildUI. Inserting at index 0
	 * keeps it before the label. The field is reassigned, so the next refresh removes this new
	 * instance.
	 */
	public void refresh() {
		_centerLayout.removeView(_waitingProgressBar);
		_waitingProgressBar = new ProgressBar(getContext());
		_waitingProgressBar.setIndeterminate(true);
		LinearLayout.LayoutParams paramsWaitingProgressBar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsWaitingProgressBar.gravity = Gravity.CENTER;
		_waitingProgressBar.setLayoutParams(paramsWaitingProgressBar);
		
		_centerLayout.addView(_waitingProgressBar,0);
	}
}
