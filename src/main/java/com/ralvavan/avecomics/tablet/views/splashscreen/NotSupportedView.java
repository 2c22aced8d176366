/*
 * Shows a dimmed full-screen warning overlay: a fixed-width image with a text, a market button and
 * a label layered on top of it, all taken from string and drawable resources. As in the other
 * overlays, buildUI runs from the constructor and a single onClick dispatches on view tags. A tap
 * on the backdrop tagged "RemoveMe" removes the overlay, and the market button opens the market
 * page. No method here releases the images once they are loaded.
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

public class NotSupportedView extends RemoveableLinearLayout implements View.OnClickListener
{
	private ImageView _buttonMarketImageView;
	private ImageView backgroundImageView;

	public NotSupportedView(Context context)
	{
		super(context);

		buildUI();
	}

	public void buildUI()
	{
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.argb(191, 0, 0, 0));
		// With the overlay tagged and listening to itself, a tap on the backdrop goes through
		// onClick's "RemoveMe" branch.
		setTag("RemoveMe");
		setOnClickListener(this);

		// A FrameLayout stacks its children in the order they are added, which lets the text
		// container sit on top of the warning image.
		FrameLayout rootView = new FrameLayout(getContext());
		rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		backgroundImageView = new ImageView(getContext());
		// 800 raw pixels, the same value used for the container width, so the text area lines up
		// with the image.
		backgroundImageView.setLayoutParams(new FrameLayout.LayoutParams(800, LayoutParams.WRAP_CONTENT));
		backgroundImageView.setImageResource(R.drawable.tablet_splashscreen_warning);

		/**
		 * Text
		 */
		TextView textViewWelcolme = new TextView(getContext());
		textViewWelcolme.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textViewWelcolme.setTextColor(Color.WHITE);
		textViewWelcolme.setTextSize(16);
		textViewWelcolme.setTypeface(Typeface.DEFAULT_BOLD);
		textViewWelcolme.setGravity(Gravity.CENTER);
		textViewWelcolme.setText(getResources().getString(R.string.tablet_splashscreen_info_notsupported));

		/**
		 * Button
		 */
		_buttonMarketImageView = new ImageView(getContext());
		LayoutParams paramsButtonMarket = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Here 12 dips are used as the top and bottom margin of the button, less than the 32 used
		// in the other overlays.
		int paddingLR = Pixels.convertDipsToPixels(12);
		paramsButtonMarket.setMargins(0, paddingLR, 0, paddingLR);
		_buttonMarketImageView.setLayoutParams(paramsButtonMarket);
		_buttonMarketImageView.setTag("MarketButton");
		_buttonMarketImageView.setImageResource(R.drawable.tablet_splashscreen_info_market_button_v2);
		_buttonMarketImageView.setOnClickListener(this);

		/**
		 * Text Label
		 */
		TextView labelTextView = new TextView(getContext());
		labelTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		labelTextView.setTextColor(Color.WHITE);
		labelTextView.setGravity(Gravity.CENTER);
		labelTextView.setTextSize(16);
		labelTextView.setTypeface(Typeface.DEFAULT_BOLD);
		labelTextView.setPadding(0, Pixels.convertDipsToPixels(12), 0, 0);
		// The label text is drawn over its own background drawable; its 12-dip top padding is set
		// before that background.
		labelTextView.setBackgroundResource(R.drawable.tablet_splashscreen_info_market_label);
		labelTextView.setText(getResources().getString(R.string.tablet_splashscreen_info_notsupported_user));

		LinearLayout containerLinearLayout = new LinearLayout(getContext());
		containerLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(800, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// The 180-dip top padding pushes the text below the upper part of the warning image; left
		// and right are 150 dips each.
		containerLinearLayout.setPadding(Pixels.convertDipsToPixels(150), Pixels.convertDipsToPixels(180), Pixels.convertDipsToPixels(150),
				0);
		containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
		containerLinearLayout.setGravity(Gravity.CENTER);

		containerLinearLayout.addView(textViewWelcolme);
		containerLinearLayout.addView(_buttonMarketImageView);
		containerLinearLayout.addView(labelTextView);

		// The image must be added first so the container is drawn over it.
		rootView.addView(backgroundImageView);
		rootView.addView(containerLinearLayout);

		addView(rootView);
	}

	@Override
	public void onClick(View v)
	{
		// Only two tags are handled here; a click on a view with any other tag does nothing.
		if (v.getTag().equals("MarketButton"))
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ralvavan.glLibrary"));
			getContext().startActivity(i);
		} else if (v.getTag().equals("RemoveMe"))
		{
			removeFromParentView();
		}
	}

}
