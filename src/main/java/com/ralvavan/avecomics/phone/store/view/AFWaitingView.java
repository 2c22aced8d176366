/*
 * Shows a loading screen: a large icon for the current section above a row with an indeterminate
 * spinner and a loading label. buildUI asks the hosting AFBaseActivity for its current section and
 * passes it to display, which picks the icon from a fixed set of section tags and remembers the
 * tag. refresh reuses that remembered tag and swaps in a new spinner, while the bind and unbind
 * methods drop and restore drawables.
 */
package com.ralvavan.avecomics.phone.store.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class AFWaitingView extends LinearLayout {

	private TextView _titleTextView;
	private ProgressBar _waitingProgressBar;
	private LinearLayout _centerLayout;
	private ImageView iconSectionImageView;
	/**
	 * Last tag given to display; refresh redraws the icon from it.
	 */
	private String _tagSection;

	public AFWaitingView(Context context) {
		super(context);
		buildUI();
	}

	public void buildUI() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		iconSectionImageView = new ImageView(getContext());
		iconSectionImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Fixed 225 by 225 dip box; with CENTER_INSIDE the icon is scaled down to fit without
		// cropping.
		LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(225), Pixels.convertDipsToPixels(225));
		paramsImageView.topMargin = Pixels.convertDipsToPixels(50);
		iconSectionImageView.setLayoutParams(paramsImageView);
		// The context must be an AFBaseActivity, or this cast throws ClassCastException. The call
		// has to come after the image view is created, because display writes into it.
		display(((AFBaseActivity) getContext()).getCurrentSection());

		_centerLayout = new LinearLayout(getContext());
		_centerLayout.setBackgroundResource(R.drawable.avecomics_phone_waiting_background);
		_centerLayout.setOrientation(HORIZONTAL);
		_centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		_waitingProgressBar = new ProgressBar(getContext());
		_waitingProgressBar.setIndeterminate(true);
		LinearLayout.LayoutParams paramsWaitingProgressBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsWaitingProgressBar.gravity = Gravity.CENTER;
		_waitingProgressBar.setLayoutParams(paramsWaitingProgressBar);

		_titleTextView = new TextView(getContext());
		_titleTextView.setText(R.string.avecomics_phone_loading);
		// White at alpha 192 of 255, about 75% opaque.
		_titleTextView.setTextColor(Color.argb(192, 255, 255, 255));
		_titleTextView.setTextSize(18);
		_titleTextView.setTypeface(Typeface.create(_titleTextView.getTypeface(), Typeface.BOLD));
		_titleTextView.setPadding(Pixels.convertDipsToPixels(15), 0, 0, 0);
		LinearLayout.LayoutParams paramsTitleTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsTitleTextView.gravity = Gravity.CENTER;
		_titleTextView.setLayoutParams(paramsTitleTextView);

		_centerLayout.addView(_waitingProgressBar);
		_centerLayout.addView(_titleTextView);

		addView(iconSectionImageView);
		addView(_centerLayout);
	}

	/**
	 * Compares the tag against five fixed strings. A tag that matches none leaves the previous
	 * image in place, and a null tag throws NullPointerException at the first equals.
	 */
	public void display(String tagSection) {
		_tagSection = tagSection;
		if (_tagSection.equals("AFStoreLibraryTab")) {
			iconSectionImageView.setImageResource(R.drawable.avecomics_phone_ic_library_encrusted);
		} else if (_tagSection.equals("AFStoreFeaturedTab")) {
			iconSectionImageView.setImageResource(R.drawable.avecomics_phone_ic_featured_encrusted);
		} else if (_tagSection.equals("AFStoreTab")) {
			iconSectionImageView.setImageResource(R.drawable.avecomics_phone_ic_store_encrusted);
		} else if (_tagSection.equals("AFStoreTop20Tab")) {
			iconSectionImageView.setImageResource(R.drawable.avecomics_phone_ic_top_encrusted);
		} else if (_tagSection.equals("AFSettingsTab")) {
			iconSectionImageView.setImageResource(R.drawable.avecomics_phone_ic_settings_encrusted);

		}
	}

	public void unbindDrawable() {
		iconSectionImageView.setImageBitmap(null);
	}

	public void bindAllResources() {
		_centerLayout.setBackgroundResource(R.drawable.avecomics_phone_waiting_background);
	}

	/**
	 * Also clears the section icon, which bindAllResources does not restore; display or refresh
	 * puts it back.
	 */
	public void unbindAllResources() {
		_centerLayout.setBackgroundDrawable(null);
		iconSectionImageView.setImageDrawable(null);
	}

	/**
	 * First reapplies the section icon. It then discards the old spinner and inserts a freshly
	 * built one at index 0, so the spinner stays to the left of the label.
	 */
	public void refresh() {
		display(_tagSection);
		_centerLayout.removeView(_waitingProgressBar);

		_waitingProgressBar = new ProgressBar(getContext());
		_waitingProgressBar.setIndeterminate(true);
		LinearLayout.LayoutParams paramsWaitingProgressBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsWaitingProgressBar.gravity = Gravity.CENTER;
		_waitingProgressBar.setLayoutParams(paramsWaitingProgressBar);
		_centerLayout.addView(_waitingProgressBar, 0);
	}
}
