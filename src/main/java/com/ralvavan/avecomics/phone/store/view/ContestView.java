/*
 * Builds a full-screen dimmed overlay holding a scrollable card with contest text, a contest entry
 * button, a rating prompt with a store button, and a close button. Every clickable element,
 * including the overlay itself, shares one onClick that dispatches on the view's tag. Depending on
 * the tag, it opens the store page, opens the contest web page, or removes the overlay through
 * removeFromParentView inherited from RemoveableLinearLayout. bindAllResources and
 * unbindAllResources drop and restore the background and image drawables, and bindAllResources
 * also reapplies the card padding.
 */
package com.ralvavan.avecomics.phone.store.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * Overlay view presenting the contest to the user, with a link to rate the application on the Market.
 * 
 */
public class ContestView extends RemoveableLinearLayout implements View.OnClickListener {

	/**
	 * These four views are kept as fields so the bind and unbind methods can reach their
	 * drawables; the plain text views stay local to buildUI.
	 */
	private TextView _buttonContestTextView;
	private ImageView _buttonMarketImageView;
	private TextView _buttonCloseTextView;
	private LinearLayout _containerLinearLayout;

	public ContestView(Context context) {
		super(context);
		buildUI();
	}

	public void buildUI() {
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Black at alpha 191 of 255, about 75% opaque, which dims whatever lies behind the
		// overlay.
		setBackgroundColor(Color.argb(191, 0, 0, 0));
		// The overlay carries the same tag as the close button, so a tap on the dimmed area around
		// the card also closes it.
		setTag("RemoveMe");
		setOnClickListener(this);

		// The outer scroll view wraps the background card, and a second scroll view inside the
		// card holds the content.
		ScrollView rootView = new ScrollView(getContext());
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView textViewIntro = new TextView(getContext());
		textViewIntro.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textViewIntro.setTextColor(Color.WHITE);
		textViewIntro.setTextSize(16);
		textViewIntro.setTypeface(Typeface.DEFAULT_BOLD);
		textViewIntro.setGravity(Gravity.CENTER_HORIZONTAL);
		textViewIntro.setText("Merci d'avoir installé l'application universelle AveComics. On vous propose de participer à un concours!");

		TextView textViewTitleContest = new TextView(getContext());
		textViewTitleContest.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textViewTitleContest.setTextColor(Color.WHITE);
		textViewTitleContest.setTextSize(20);
		textViewTitleContest.setTypeface(Typeface.DEFAULT_BOLD);
		textViewTitleContest.setGravity(Gravity.CENTER);
		textViewTitleContest.setShadowLayer(1.0f, -2.0f, 2.0f, Color.BLACK);
		textViewTitleContest.setText("\n GAGNEZ UNE TABLETTE Samsung GALAXY TAB 10.1 et 1 an de BD numériques AveComics*");

		_buttonContestTextView = new TextView(getContext());
		LinearLayout.LayoutParams paramsButtonContest = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 32 dips used as the top and bottom margin around both the contest button and the store
		// button.
		int paddingLR = Pixels.convertDipsToPixels(32);
		paramsButtonContest.setMargins(0, paddingLR, 0, paddingLR);
		_buttonContestTextView.setLayoutParams(paramsButtonContest);
		_buttonContestTextView.setTag("ContestButton");
		_buttonContestTextView.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_button);
		_buttonContestTextView.setTextColor(Color.WHITE);
		_buttonContestTextView.setTextSize(16);
		_buttonContestTextView.setText("Bulletin de participation");
		_buttonContestTextView.setGravity(Gravity.CENTER);
		_buttonContestTextView.setTypeface(Typeface.DEFAULT_BOLD);
		// The tag set on each clickable view picks its branch in onClick. A view registered with
		// this listener but given no tag would make getTag return null, and onClick would throw.
		_buttonContestTextView.setOnClickListener(this);

		TextView textViewWelcolme = new TextView(getContext());
		textViewWelcolme.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textViewWelcolme.setTextColor(Color.WHITE);
		textViewWelcolme.setTextSize(16);
		textViewWelcolme.setTypeface(Typeface.DEFAULT_BOLD);
		textViewWelcolme.setGravity(Gravity.CENTER);
		textViewWelcolme.setText("Si vous appréciez AveComics, n'hésitez pas à noter et commenter notre application sur le Market :");

		_buttonMarketImageView = new ImageView(getContext());
		LinearLayout.LayoutParams paramsButtonMarket = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsButtonMarket.setMargins(0, paddingLR, 0, paddingLR);
		_buttonMarketImageView.setLayoutParams(paramsButtonMarket);
		_buttonMarketImageView.setTag("MarketButton");
		_buttonMarketImageView.setImageResource(R.drawable.avecomics_phone_splashscreen_info_market_button);
		_buttonMarketImageView.setOnClickListener(this);

		_buttonCloseTextView = new TextView(getContext());
		LinearLayout.LayoutParams paramsButtonClose = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(150), Pixels.convertDipsToPixels(45));
		int paddingTB = Pixels.convertDipsToPixels(18);
		paramsButtonClose.setMargins(0, paddingTB, 0, paddingTB);
		_buttonCloseTextView.setLayoutParams(paramsButtonClose);
		_buttonCloseTextView.setTag("RemoveMe");
		_buttonCloseTextView.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_button_info_close);
		_buttonCloseTextView.setGravity(Gravity.CENTER);
		_buttonCloseTextView.setTextColor(Color.WHITE);
		_buttonCloseTextView.setTextSize(15);
		_buttonCloseTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_buttonCloseTextView.setText(getContext().getResources().getString(R.string.avecomics_phone_quit_button));
		_buttonCloseTextView.setOnClickListener(this);

		_containerLinearLayout = new LinearLayout(getContext());
		_containerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
		_containerLinearLayout.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_background);
		// The padding is set after the background because assigning a background drawable can
		// replace a view's padding with the drawable's own padding.
		_containerLinearLayout.setPadding(Pixels.convertDipsToPixels(30), Pixels.convertDipsToPixels(135), Pixels.convertDipsToPixels(28), Pixels.convertDipsToPixels(28));

		LinearLayout containerLinearLayout2 = new LinearLayout(getContext());
		containerLinearLayout2.setOrientation(LinearLayout.VERTICAL);
		containerLinearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
		containerLinearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		containerLinearLayout2.addView(textViewIntro);
		containerLinearLayout2.addView(textViewTitleContest);
		containerLinearLayout2.addView(_buttonContestTextView);
		containerLinearLayout2.addView(textViewWelcolme);
		containerLinearLayout2.addView(_buttonMarketImageView);
		containerLinearLayout2.addView(_buttonCloseTextView);

		// The inner scroll view lets the text and buttons scroll when they are taller than the
		// card.
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollView.addView(containerLinearLayout2);

		_containerLinearLayout.addView(scrollView);
		rootView.addView(_containerLinearLayout);
		addView(rootView);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("MarketButton")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvavan.glLibrary"));
			getContext().startActivity(i);
		} else if (v.getTag().equals("RemoveMe")) {
			// Reached both from the close button and from a tap on the overlay backdrop.
			removeFromParentView();
		} else if (v.getTag().equals("ContestButton")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.comicstore.example/contest/"));
			getContext().startActivity(i);
		}
	}

	/**
	 * Reapplies the 30, 135, 28 and 28 dip padding after setting the background, for the same
	 * reason as in buildUI.
	 */
	public void bindAllResources() {
		_buttonContestTextView.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_button);
		_buttonMarketImageView.setImageResource(R.drawable.avecomics_phone_splashscreen_info_market_button);
		_buttonCloseTextView.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_button_info_close);
		_containerLinearLayout.setBackgroundResource(R.drawable.avecomics_phone_splashscreen_background);
		_containerLinearLayout.setPadding(Pixels.convertDipsToPixels(30), Pixels.convertDipsToPixels(135), Pixels.convertDipsToPixels(28), Pixels.convertDipsToPixels(28));
	}

	/**
	 * Clears the four drawables that bindAllResources restores; the padding is left unchanged.
	 */
	public void unbindAllResources() {
		_buttonContestTextView.setBackgroundDrawable(null);
		_buttonCloseTextView.setBackgroundDrawable(null);
		_buttonMarketImageView.setImageDrawable(null);
		_containerLinearLayout.setBackgroundDrawable(null);

	}
}
