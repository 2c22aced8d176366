/*
 * Shows a dimmed full-screen prompt to rate the application and contact support: a welcome text, a
 * market button, a suggestion line and a clickable support address, inside a panel with a
 * background image. Clicks on the backdrop and on the market button go through the tag-based
 * onClick. The address has its own listener, which starts a chooser for a mail intent. The market
 * link, unlike in the other overlays, comes from a string resource. unbindAllResources clears the
 * two drawables and bindAllResources restores them with the container padding.
 */
package com.ralvavan.avecomics.tablet.views.splashscreen;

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
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class RateItView extends RemoveableLinearLayout implements View.OnClickListener
{
	private ImageView _buttonMarketImageView;
	private LinearLayout _containerLinearLayout;

	public RateItView(Context context)
	{
		super(context);

		buildUI();
	}

	public void buildUI()
	{
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.argb(191, 0, 0, 0));
		// The overlay's own tag sends backdrop taps to the removal branch of onClick.
		setTag("RemoveMe");
		setOnClickListener(this);

		FrameLayout rootView = new FrameLayout(getContext());
		rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		/**
		 * TextWelcome
		 */
		TextView textViewWelcolme = new TextView(getContext());
		textViewWelcolme.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textViewWelcolme.setTextColor(Color.WHITE);
		textViewWelcolme.setTextSize(16);
		textViewWelcolme.setTypeface(Typeface.DEFAULT_BOLD);
		textViewWelcolme.setGravity(Gravity.CENTER);
		textViewWelcolme.setText(getResources().getString(R.string.tablet_splashscreen_info_rateit));

		/**
		 * Market Button
		 */
		_buttonMarketImageView = new ImageView(getContext());
		LayoutParams paramsButtonMarket = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 32 dips, used only as the top and bottom margin of the market button.
		int paddingLR = Pixels.convertDipsToPixels(32);
		paramsButtonMarket.setMargins(0, paddingLR, 0, paddingLR);
		_buttonMarketImageView.setLayoutParams(paramsButtonMarket);
		_buttonMarketImageView.setTag("MarketButton");
		_buttonMarketImageView.setImageResource(R.drawable.tablet_splashscreen_info_market_button);
		_buttonMarketImageView.setOnClickListener(this);

		/**
		 * Suggestion text
		 */
		TextView textViewSupport = new TextView(getContext());
		textViewSupport.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textViewSupport.setTextColor(Color.WHITE);
		textViewSupport.setGravity(Gravity.CENTER);
		textViewSupport.setTextSize(16);
		textViewSupport.setTypeface(Typeface.DEFAULT_BOLD);
		textViewSupport.setPadding(0, Pixels.convertDipsToPixels(12), 0, 0);
		textViewSupport.setText(getResources().getString(R.string.tablet_splashscreen_any_suggestion));

		/**
		 * Text mail
		 */
		TextView textViewSupportMail = new TextView(getContext());
		textViewSupportMail.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Only the support address uses the resource colour; the other texts are white.
		textViewSupportMail.setTextColor(getResources().getColor(R.color.avecomics_color_on_same_color));
		textViewSupportMail.setTextSize(16);
		textViewSupportMail.setTypeface(Typeface.DEFAULT_BOLD);
		textViewSupportMail.setGravity(Gravity.CENTER);
		textViewSupportMail.setText(getResources().getString(R.string.avecomics_splashscreen_support_mail));

		// This listener is attached directly, so the address view needs no tag and never passes
		// through the class's onClick.
		textViewSupportMail.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle mail; EXTRA_EMAIL
				// takes an array, here holding the single address string that is also shown on
				// screen.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.avecomics_splashscreen_support_mail) });
				// createChooser with a null title lets the user pick the mail app each time.
				getContext().startActivity(Intent.createChooser(i, null));
			}
		});

		_containerLinearLayout = new LinearLayout(getContext());
		// The width is 580 dips converted to pixels, unlike the raw 800 pixels used in the other
		// overlays.
		_containerLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(580), LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
		_containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
		_containerLinearLayout.setBackgroundResource(R.drawable.tablet_splashscreen_info);
		// Set after the background so that the drawable's own padding, if it has any, cannot
		// replace these insets.
		_containerLinearLayout.setPadding(Pixels.convertDipsToPixels(170), Pixels.convertDipsToPixels(100), Pixels.convertDipsToPixels(150),
				0);
		_containerLinearLayout.setGravity(Gravity.CENTER);

		_containerLinearLayout.addView(textViewWelcolme);
		_containerLinearLayout.addView(_buttonMarketImageView);
		_containerLinearLayout.addView(textViewSupport);
		_containerLinearLayout.addView(textViewSupportMail);

		rootView.addView(_containerLinearLayout);

		addView(rootView);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getTag().equals("MarketButton"))
		{
			// The market URI is read from a string resource instead of being built from a package
			// id.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.avecomics_app_link_market)));
			getContext().startActivity(i);
		} else if (v.getTag().equals("RemoveMe"))
		{
			removeFromParentView();
		}
	}

	/**
	 * Restores what unbindAllResources cleared, then applies the padding again because setting the
	 * background can reset it.
	 */
	public void bindAllResources()
	{
		_buttonMarketImageView.setImageResource(R.drawable.tablet_splashscreen_info_market_button);
		_containerLinearLayout.setBackgroundResource(R.drawable.tablet_splashscreen_info);
		_containerLinearLayout.setPadding(Pixels.convertDipsToPixels(170), Pixels.convertDipsToPixels(100), Pixels.convertDipsToPixels(150),
				0);
	}

	@SuppressWarnings("deprecation")
	public void unbindAllResources()
	{
		// Only the button image and the container background are released; the texts keep no
		// drawables.
		_buttonMarketImageView.setImageDrawable(null);
		_containerLinearLayout.setBackgroundDrawable(null);
	}
}
