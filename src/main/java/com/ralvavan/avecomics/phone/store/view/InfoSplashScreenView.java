/*
 * Builds, entirely in code, a full-screen dimmed overlay that shows an info message, a store
 * button, a support mail address and a close button in a scrolling column inside a framed
 * background. One click handler dispatches on view tags: "MarketButton" opens the store link, and
 * "RemoveMe", set on both the overlay itself and the close button, removes the overlay through
 * removeFromParentView. The mail text has its own listener that starts a send intent addressed to
 * the support string. bindAllResources and unbindAllResources restore or drop the three drawables
 * held in fields, which relies on buildUI having run first; the constructor makes sure it has.
 */
package com.ralvavan.avecomics.phone.store.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class InfoSplashScreenView extends RemoveableLinearLayout implements View.OnClickListener {

	/**
	 * Kept as fields, unlike the other children, because bindAllResources and unbindAllResources
	 * change their drawables after construction.
	 */
	private ImageView _buttonMarketImageView;
	private TextView _buttonCloseTextView;
	private LinearLayout _containerLinearLayout;

	public InfoSplashScreenView(Context context) {
		super(context);
		buildUI();
	}

	/**
	 * Nesting, from the outside in: this layout, a FrameLayout, the padded background
	 * LinearLayout, a ScrollView, then a vertical column that holds the five children in display
	 * order.
	 */
	public void buildUI() {
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Alpha is (int)(255 * 0.75) = 191, so the backdrop is black at about 75% opacity over
		// whatever lies beneath.
		setBackgroundColor(Color.argb((int) (255 * 0.75), 0, 0, 0));
		// Tagging the overlay itself and listening on it means a tap that no child consumes closes
		// the overlay, just as the close button does.
		setTag("RemoveMe");
		setOnClickListener(this);

		// Root layout
		FrameLayout rootView = new FrameLayout(getContext());
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// TextViews

		// Welcome text
		TextView textViewWelcolme = new TextView(getContext());
		textViewWelcolme.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textViewWelcolme.setTextColor(Color.WHITE);
		textViewWelcolme.setTypeface(Typeface.DEFAULT_BOLD);
		textViewWelcolme.setGravity(Gravity.CENTER);
		textViewWelcolme.setText(getContext().getResources().getString(R.string.avecomics_phone_splashscreen_info));

		// Add to market
		_buttonMarketImageView = new ImageView(getContext());
		_buttonMarketImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// onClick compares against this exact tag string, so the two must stay in step.
		_buttonMarketImageView.setTag("MarketButton");
		_buttonMarketImageView.setImageResource(R.drawable.avecomics_phone_splashscreen_info_market_button);
		_buttonMarketImageView.setOnClickListener(this);

		TextView textViewSupport = new TextView(getContext());
		textViewSupport.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textViewSupport.setTextColor(Color.WHITE);
		textViewSupport.setGravity(Gravity.CENTER);
		textViewSupport.setTypeface(Typeface.DEFAULT_BOLD);
		textViewSupport.setText(getContext().getResources().getString(R.string.avecomics_phone_splashscreen_any_suggestion));

		// Mail adress
		TextView textViewSupportMail = new TextView(getContext());
		textViewSupportMail.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textViewSupportMail.setTextColor(getResources().getColor(R.color.avecomics_color_on_same_color));
		textViewSupportMail.setTypeface(Typeface.DEFAULT_BOLD);
		textViewSupportMail.setGravity(Gravity.CENTER);
		textViewSupportMail.setText(getContext().getResources().getString(R.string.avecomics_splashscreen_support_mail));
		// This view has no tag, so it gets its own listener instead of the shared onClick, which
		// reads the tag of every view it receives.
		textViewSupportMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type targets mail apps, and the recipient is the same support
				// string that the view displays.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { InfoSplashScreenView.this.getResources().getString(
						R.string.avecomics_splashscreen_support_mail) });
				getContext().startActivity(i);
			}
		});

		// Button for close popup
		_buttonCloseTextView = new TextView(getContext());
		LinearLayout.LayoutParams paramsButtonClose = new LinearLayout.LayoutParams(Pixels
				.convertDipsToPixels(150), Pixels.convertDipsToPixels(45));
		// The margin is 6 * 3 = 18 dp above and below the 150 x 45 dp close button.
		int paddingTB = Pixels.convertDipsToPixels(6 * 3);
		paramsButtonClose.setMargins(0, paddingTB, 0, paddingTB);

		_buttonCloseTextView.setLayoutParams(paramsButtonClose);
		// This is the same tag as the overlay, so both routes reach removeFromParentView.
		_buttonCloseTextView.setTag("RemoveMe");
		_buttonCloseTextView.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_button_info_close);
		_buttonCloseTextView.setGravity(Gravity.CENTER);
		_buttonCloseTextView.setTextColor(Color.WHITE);
		_buttonCloseTextView.setTextSize(15.0F);
		_buttonCloseTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_buttonCloseTextView.setText(getContext().getResources().getString(R.string.avecomics_phone_quit_button));
		_buttonCloseTextView.setOnClickListener(this);

		// Background
		_containerLinearLayout = new LinearLayout(getContext());
		_containerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
		_containerLinearLayout.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_background);

		// Insets are 5 * 6 = 30 dp left, 45 * 3 = 135 dp top, and 14 * 2 = 28 dp right and bottom.
		// bindAllResources repeats these exact values, so change both together.
		_containerLinearLayout.setPadding(Pixels.convertDipsToPixels(5 * 6), Pixels.convertDipsToPixels(45 * 3), Pixels.convertDipsToPixels(14 * 2),
				Pixels.convertDipsToPixels(14 * 2));

		// ScrollView

		// Add layout in scrollView
		LinearLayout containerLinearLayout2 = new LinearLayout(getContext());
		containerLinearLayout2.setOrientation(LinearLayout.VERTICAL);
		containerLinearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
		containerLinearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		containerLinearLayout2.addView(textViewWelcolme);
		containerLinearLayout2.addView(_buttonMarketImageView);
		containerLinearLayout2.addView(textViewSupport);
		containerLinearLayout2.addView(textViewSupportMail);
		containerLinearLayout2.addView(_buttonCloseTextView);

		ScrollView scrollView = new ScrollView(getContext());
		// The height wraps its content and stays inside the padded container, so content taller
		// than the remaining space scrolls.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(containerLinearLayout2);

		// Add layout's to background
		_containerLinearLayout.addView(scrollView);

		// RootView
		rootView.addView(_containerLinearLayout);

		// Add rootView to main layout
		addView(rootView);
	}

	@Override
	public void onClick(View v) {
		// Every view routed here must carry a non-null tag, or getTag().equals throws a
		// NullPointerException. Tags other than the two below are ignored.
		if (v.getTag().equals("MarketButton")) {
			// The store link comes from a string resource and is parsed into a URI for an
			// ACTION_VIEW intent.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.avecomics_app_link_market)));
			getContext().startActivity(i);
		} else if (v.getTag().equals("RemoveMe")) {
			removeFromParentView();
		}
	}

	/**
	 * Padding is set again after the background because assigning a background resource can
	 * replace a view's padding with the drawable's own.
	 */
	public void bindAllResources() {
		_buttonMarketImageView.setImageResource(R.drawable.avecomics_phone_splashscreen_info_market_button);
		_buttonCloseTextView.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_button_info_close);
		_containerLinearLayout.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_background);
		_containerLinearLayout.setPadding(Pixels.convertDipsToPixels(5 * 6), Pixels.convertDipsToPixels(45 * 3), Pixels.convertDipsToPixels(14 * 2),
				Pixels.convertDipsToPixels(14 * 2));
	}

	/**
	 * Only the drawables are cleared and the views stay in place. bindAllResources is the
	 * counterpart that puts them back.
	 */
	public void unbindAllResources() {
		_buttonCloseTextView.setBackgroundDrawable(null);
		_buttonMarketImageView.setImageDrawable(null);
		_containerLinearLayout.setBackgroundDrawable(null);
	}
}
