/*
 * Builds a full-screen dimmed overlay holding a contest panel, stacked vertically in a scrollable
 * container of fixed width: an intro, a title, a participation button, a rating prompt and a
 * market button. The constructor builds the whole tree once through buildUI. Every clickable view,
 * including the overlay itself, sends its clicks to the single onClick, which picks the action
 * from the view's string tag. unbindAllResources clears the three drawables the panel shows, and
 * bindAllResources loads the same resources again and reapplies the container padding.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class ContestView extends RemoveableLinearLayout implements View.OnClickListener
{
	/**
	 * Kept as fields only because bindAllResources and unbindAllResources must reach the views
	 * that hold drawables after buildUI has returned.
	 */
	private TextView _buttonContestTextView;
	private ImageView _buttonMarketImageView;
	private LinearLayout _containerLinearLayout;

	public ContestView(Context context)
	{
		super(context);

		// Building in the constructor means the fields are set before any other method can run;
		// calling the public buildUI a second time would add a second ScrollView beside the first.
		buildUI();
	}

	public void buildUI()
	{
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Alpha 191 of 255 gives black at about 75% opacity, which dims the screen behind the
		// panel.
		setBackgroundColor(Color.argb(191, 0, 0, 0));
		// The overlay tags itself and listens to its own clicks, so a tap on the dim backdrop
		// reaches onClick with this view and takes the "RemoveMe" branch.
		setTag("RemoveMe");
		setOnClickListener(this);

		// A ScrollView takes only one direct child, so every panel view goes into
		// _containerLinearLayout, which is added to it later.
		ScrollView rootView = new ScrollView(getContext());
		rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		/**
		 * TextView Intro
		 */
		TextView textViewIntro = new TextView(getContext());
		textViewIntro.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textViewIntro.setTextColor(Color.WHITE);
		textViewIntro.setTextSize(16);
		textViewIntro.setTypeface(Typeface.DEFAULT_BOLD);
		textViewIntro.setGravity(Gravity.CENTER);
		textViewIntro.setText("Merci d'avoir install\u00e9 l'application universelle AveComics. On vous propose de participer \u00e0 un concours!");
		/**
		 * TextVIew CONTEST
		 */
		TextView textViewTitleContest = new TextView(getContext());
		textViewTitleContest.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textViewTitleContest.setTextColor(Color.WHITE);
		textViewTitleContest.setTextSize(20);
		textViewTitleContest.setTypeface(Typeface.DEFAULT_BOLD);
		textViewTitleContest.setGravity(Gravity.CENTER);
		textViewTitleContest.setShadowLayer(1, -2, 2, Color.BLACK);
		textViewTitleContest.setText("\n GAGNEZ UNE TABLETTE Samsung GALAXY TAB 10.1 et 1 an de BD num\u00e9riques AveComics*");
		/**
		 * Contest Button
		 */
		_buttonContestTextView = new TextView(getContext());
		LayoutParams paramsButtonContest = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 32 dips are converted once and used as both the top and the bottom margin of both
		// buttons; left and right stay 0.
		int paddingLR = Pixels.convertDipsToPixels(32);
		paramsButtonContest.setMargins(0, paddingLR, 0, paddingLR);
		_buttonContestTextView.setLayoutParams(paramsButtonContest);
		// The tag string must match the literal in onClick exactly, or a click on this button does
		// nothing.
		_buttonContestTextView.setTag("ContestButton");
		_buttonContestTextView.setBackgroundResource(R.drawable.tablet_splashscreen_button);
		_buttonContestTextView.setTextColor(Color.WHITE);
		_buttonContestTextView.setTextSize(16);
		_buttonContestTextView.setText("Bulletin de participation");
		_buttonContestTextView.setGravity(Gravity.CENTER);
		_buttonContestTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_buttonContestTextView.setOnClickListener(this);
		/**
		 * textWelcome
		 */
		TextView textViewWelcolme = new TextView(getContext());
		textViewWelcolme.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textViewWelcolme.setTextColor(Color.WHITE);
		textViewWelcolme.setTextSize(16);
		textViewWelcolme.setTypeface(Typeface.DEFAULT_BOLD);
		textViewWelcolme.setGravity(Gravity.CENTER);
		textViewWelcolme.setText("Si vous appr\u00e9ciez AveComics, n'h\u00e9sitez pas \u00e0 noter et commenter notre application sur le Market :");
		/**
		 * Market Button
		 */
		_buttonMarketImageView = new ImageView(getContext());
		LayoutParams paramsButtonMarket = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsButtonMarket.setMargins(0, paddingLR, 0, paddingLR);
		_buttonMarketImageView.setLayoutParams(paramsButtonMarket);
		_buttonMarketImageView.setTag("MarketButton");
		_buttonMarketImageView.setImageResource(R.drawable.tablet_splashscreen_info_market_button);
		_buttonMarketImageView.setOnClickListener(this);

		_containerLinearLayout = new LinearLayout(getContext());
		// The width is 800 raw pixels, not converted from dips like the paddings.
		// FrameLayout.LayoutParams fits here because ScrollView is a FrameLayout.
		_containerLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(800, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		_containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
		_containerLinearLayout.setBackgroundResource(R.drawable.tablet_splashscreen_info);
		// Padding is set after the background because setting a background that has padding of its
		// own replaces the view's padding; in this order the 170, 100 and 150 dip insets win.
		_containerLinearLayout.setPadding(Pixels.convertDipsToPixels(170), Pixels.convertDipsToPixels(100), Pixels.convertDipsToPixels(150),
				0);
		_containerLinearLayout.setGravity(Gravity.CENTER);

		// The order of the addView calls is the top-to-bottom order of the panel.
		_containerLinearLayout.addView(textViewIntro);
		_containerLinearLayout.addView(textViewTitleContest);
		_containerLinearLayout.addView(_buttonContestTextView);
		_containerLinearLayout.addView(textViewWelcolme);
		_containerLinearLayout.addView(_buttonMarketImageView);

		rootView.addView(_containerLinearLayout);

		addView(rootView);
	}

	@Override
	public void onClick(View v)
	{
		// The three tags are distinct, so at most one branch runs; a view with any other tag is
		// ignored.
		if (v.getTag().equals("MarketButton"))
		{
			// The market: URI names a fixed package id, not the id of the running application.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ralvavan.glLibrary"));
			getContext().startActivity(i);
		} else if (v.getTag().equals("RemoveMe"))
		{
			removeFromParentView();
		} else if (v.getTag().equals("ContestButton"))
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contest-site.example/concours/samsung-2012-FIBD/"));
			getContext().startActivity(i);
		}
	}

	/**
	 * Loads the same drawables that buildUI set and then applies the padding again, after the
	 * background, for the same reason as in buildUI.
	 */
	public void bindAllResources()
	{
		_buttonMarketImageView.setImageResource(R.drawable.tablet_splashscreen_info_market_button);
		_buttonContestTextView.setBackgroundResource(R.drawable.tablet_splashscreen_button);

		_containerLinearLayout.setBackgroundResource(R.drawable.tablet_splashscreen_info);
		_containerLinearLayout.setPadding(Pixels.convertDipsToPixels(170), Pixels.convertDipsToPixels(100), Pixels.convertDipsToPixels(150),
				0);
	}

	@SuppressWarnings("deprecation")
	public void unbindAllResources()
	{
		// Clearing the drawables drops the views' references to their images while leaving the
		// views in place; nothing shows again until bindAllResources runs.
		_buttonContestTextView.setBackgroundDrawable(null);
		_buttonMarketImageView.setImageDrawable(null);
		_containerLinearLayout.setBackgroundDrawable(null);
	}
}
