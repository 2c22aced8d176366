/*
 * Shows a rounded panel with a message asking the user to sign in, plus a sign-in button, and
 * reports taps on that button to an AFOnSignInListener. A click goes from the button through
 * performOnSignInClick to the listener registered with setOnSignInListener. The two panel
 * drawables can be dropped and restored with unbindAllResources and bindAllResources.
 */
package com.ralvavan.avecomics.phone.store.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.glLibrary.R;

public class AFSignInView extends LinearLayout {

	private TextView _signInTV, _signInButton;
	private LinearLayout _paddingContener;
	/**
	 * Null until setOnSignInListener is called; taps are ignored while it is null.
	 */
	private AFOnSignInListener _listener;

	public AFSignInView(Context context) {
		super(context);
		buildUI();
	}

	public void buildUI() {
		// These values go to setPadding unconverted, so they are raw pixels, as are the other
		// paddings in this view.
		setPadding(10, 50, 10, 0);
		setGravity(Gravity.CENTER_HORIZONTAL);

		_signInTV = new TextView(getContext());
		_signInTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_signInTV.setTextColor(getResources().getColor(R.color.avecomics_color));
		_signInTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		_signInTV.setPadding(20, 50, 20, 60);
		_signInTV.setGravity(Gravity.CENTER_HORIZONTAL);
		_signInTV.setText(R.string.avecomics_phone_have_to_sign_in);

		_signInButton = new TextView(getContext());
		_signInButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_signInButton.setBackgroundResource(R.drawable.avecomics_phone_button_white);
		_signInButton.setPadding(10, 0, 10, 0);
		_signInButton.setGravity(Gravity.CENTER);
		_signInButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		_signInButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		_signInButton.setTextColor(getResources().getColor(R.color.avecomics_color));
		_signInButton.setText(R.string.avecomics_phone_sign_in);
		_signInButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				performOnSignInClick();
			}
		});

		// Vertical inner container that stacks the message above the button. It carries the
		// rounded background and is the only direct child of this view.
		_paddingContener = new LinearLayout(getContext());
		_paddingContener.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_paddingContener.setBackgroundResource(R.drawable.avecomics_phone_rounded_alone);
		_paddingContener.setOrientation(LinearLayout.VERTICAL);
		_paddingContener.setGravity(Gravity.CENTER_HORIZONTAL);
		_paddingContener.setPadding(10, 0, 10, 20);

		_paddingContener.addView(_signInTV);
		_paddingContener.addView(_signInButton);

		addView(_paddingContener);
	}

	/**
	 * Restores exactly the two backgrounds that unbindAllResources clears. Neither method touches
	 * text colors or strings.
	 */
	public void bindAllResources() {
		_paddingContener.setBackgroundResource(R.drawable.avecomics_phone_rounded_alone);
		_signInButton.setBackgroundResource(R.drawable.avecomics_phone_button_white);
	}

	public void unbindAllResources() {
		_paddingContener.setBackgroundDrawable(null);
		_signInButton.setBackgroundDrawable(null);
	}

	public void setOnSignInListener(AFOnSignInListener listener) {
		_listener = listener;
	}

	/**
	 * Called by the button's click handler. It can also be called directly to act as a tap, and it
	 * is a no-op without a listener.
	 */
	public void performOnSignInClick() {
		if (_listener != null) {
			_listener.onSignInClick();
		}
	}

	public interface AFOnSignInListener {

		public void onSignInClick();
	}
}
