/*
 * Builds a product summary panel: a shadow strip on top, then a ViewSwitcher that first shows an
 * indeterminate spinner and switches to a read-more text view once text arrives through one of the
 * two setters, then a hidden "also liked" label at the bottom. The switcher's children sit at
 * fixed indexes, 0 for the spinner and 1 for the text, and both setters rely on that order.
 * Callers toggle the label with showAlsoLike and hideAlsoLike.
 */
package com.ralvavan.avecomics.tablet.store.product;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.widgets.TextViewReadMore;

public class AFSummaryView extends LinearLayout {

	private LinearLayout layoutLoadingSpinner;
	/**
	 * Holds the spinner at index 0 and the text at index 1; only one of them is shown at a time.
	 */
	private ViewSwitcher _content;
	private ProgressBar loadingSpinner;

	private TextViewReadMore textViewReadMore;
	private TextView alsoLikeTextView;
	
	
	public AFSummaryView(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * The switcher must exist before the two helpers run because they add their views into it. The
	 * separator goes into this layout before the switcher so it stays on top, and the label is
	 * added last so it sits below.
	 */
	private void initialize(Context context) {
		_content = new ViewSwitcher(context);
		_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		int paddingResume = Pixels.convertDipsToPixels(5);
		_content.setPadding(paddingResume, paddingResume, paddingResume, paddingResume);
		
		addTopSeparator(context);
		addLoadingSpinnerView(context);
		addTextViewReadMore(context);
		
		// Starts on the spinner, so the panel shows loading until a setter switches to the text.
		_content.setDisplayedChild(0);
		
		setBackgroundResource(R.drawable.tablet_productcell_bak);
		setPadding(0,0,0, Pixels.convertDipsToPixels(8));
		setOrientation(VERTICAL);
		addView(_content);
		
		alsoLikeTextView = new TextView(getContext());
		alsoLikeTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		alsoLikeTextView.setBackgroundResource(R.drawable.tablet_also_like_background);
		alsoLikeTextView.setText(R.string.tablet_people_also_liked);
		alsoLikeTextView.setTextColor(0xffffffff);
		alsoLikeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tablet_star_small), null, null, null);
		alsoLikeTextView.setCompoundDrawablePadding(Pixels.convertDipsToPixels(4));
		// Hidden by default, and GONE also frees the space it would take.
		hideAlsoLike();
		addView(alsoLikeTextView);
	}
	
	public void showAlsoLike() {
		alsoLikeTextView.setVisibility(VISIBLE);
	}
	public void hideAlsoLike() {
		alsoLikeTextView.setVisibility(GONE);
	}
	
	
	private void addTopSeparator(Context context) {
		View separator = new View(context);
		separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(20)));
		separator.setBackgroundResource(R.drawable.tablet_shadow_bottom);
		addView(separator);
	}
	
	private void addLoadingSpinnerView(Context context) {
		layoutLoadingSpinner = new LinearLayout(getContext());
		layoutLoadingSpinner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(110)));
		layoutLoadingSpinner.setGravity(Gravity.CENTER);
		loadingSpinner = new ProgressBar(context);
		loadingSpinner.setIndeterminate(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		loadingSpinner.setLayoutParams(lp);
		layoutLoadingSpinner.addView(loadingSpinner);
		_content.addView(layoutLoadingSpinner, 0);
	}
	
	private void addTextViewReadMore(Context context) {
		textViewReadMore = new TextViewReadMore(context);
		textViewReadMore.setTextSize(15);
		textViewReadMore.setText("");
		textViewReadMore.setBackString(getResources().getString(R.string.tablet_back));
		textViewReadMore.setReadMoreString(getResources().getString(R.string.tablet_see_more));

	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp.gravity = Gravity.CENTER;
		// Index 1 is the child both setters display.
		_content.addView(textViewReadMore, 1, lp);
	}
		
	/**
	 * Does nothing when txt equals the current text, so a repeated call neither resets the text
	 * nor switches. txt must be non-null because equals is called on it. Clearing both animations
	 * matters because the switcher keeps the fades set by an earlier setTextWithAnimation call.
	 */
	public void setTextWithoutAnimation(String txt) {
		if (!txt.equals(textViewReadMore.getText())) {
			textViewReadMore.setText(txt);
			_content.setInAnimation(null);
			_content.setOutAnimation(null);
			_content.setDisplayedChild(1);
		}
	}
	
	/**
	 * Same check as the non-animated setter, but loads fresh fade animations so the spinner fades
	 * out as the text fades in. They stay on the switcher until setTextWithoutAnimation clears
	 * them.
	 */
	public void setTextWithAnimation(String txt) {
		if (!txt.equals(textViewReadMore.getText())) {
			textViewReadMore.setText(txt);
			_content.setInAnimation(AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_in));
			_content.setOutAnimation(AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_out));
			_content.setDisplayedChild(1);
		}
	}
}
