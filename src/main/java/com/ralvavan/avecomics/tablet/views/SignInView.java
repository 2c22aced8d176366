/*
 * Builds a centered sign-in prompt: a message and a tappable text styled as a button, stacked in a
 * rounded container. A tap on the button goes through performOnSignInClick to the one registered
 * AFOnSignInListener and is dropped when none is set.
 */
package com.ralvavan.avecomics.tablet.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class SignInView extends LinearLayout  {

	private TextView _signInButton;
	private TextView _signInTV;
	private LinearLayout _paddingContener;
	
	public static interface AFOnSignInListener {
		
		void onSignInClick();
	}
	
	private AFOnSignInListener _listener;
	
	public SignInView(Context context) {
		super(context);
		buildUI();
	}
	
	public void buildUI() {
		setPadding(10,10,10,10);
		setGravity(Gravity.CENTER);
		// The view sets its own fill-parent params, so a parent that adds it without params keeps
		// this size.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		_signInTV = new TextView(getContext());
		_signInTV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_signInTV.setTextColor(getResources().getColor(R.color.avecomics_color));
		_signInTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		_signInTV.setPadding(20, 50, 20, 60);
		_signInTV.setGravity(Gravity.CENTER_HORIZONTAL);
		_signInTV.setText(R.string.tablet_have_to_sign_in);
		
		_signInButton = new TextView(getContext());
		_signInButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_signInButton.setBackgroundResource(R.drawable.tablet_button_white);
		_signInButton.setPadding(10, 0, 10, 0);
		_signInButton.setGravity(Gravity.CENTER);
		int paddingTB = Pixels.convertDipsToPixels(10);
		int paddingLR = Pixels.convertDipsToPixels(20);
		// This call replaces the padding set a few lines above, giving 20dip on the sides and
		// 10dip at top and bottom.
		_signInButton.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		_signInButton.setTextSize(18);
		_signInButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		_signInButton.setTextColor(getResources().getColor(R.color.avecomics_color));
		_signInButton.setText(R.string.tablet_sign_in);
		_signInButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performOnSignInClick();
			}
		});
		
		// Full-width container with the message above the button; its background draws the rounded
		// frame, and the 20px bottom padding leaves room under the button.
		_paddingContener = new LinearLayout(getContext());
		_paddingContener.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		_paddingContener.setBackgroundResource(R.drawable.tablet_rounded_alone);
		_paddingContener.setOrientation(LinearLayout.VERTICAL);
		_paddingContener.setGravity(Gravity.CENTER_HORIZONTAL);
		_paddingContener.setPadding(10, 0, 10, 20);
		_paddingContener.addView(_signInTV);
		_paddingContener.addView(_signInButton);
		
		addView(_paddingContener);
		
	}
	
	/**
	 * Replaces any earlier listener; passing null makes taps do nothing.
	 */
	public void setOnSignInListener(AFOnSignInListener listener) {
		_listener = listener;
	}
	
	/**
	 * Public, so code can also trigger the same callback without a real tap.
	 */
	public void performOnSignInClick() {
		if (_listener != null)
			_listener.onSignInClick();
	}
}
