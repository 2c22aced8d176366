/*
 * Two-page switcher that shows a loading spinner until summary text arrives, then shows the text
 * in a read-more text view. Child 0 is the spinner and child 1 is the text. The setText methods
 * switch to child 1 only when the text has changed, with or without a fade, and reset returns to
 * the empty spinner state.
 */
package com.ralvavan.avecomics.phone.store.product;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.widgets.TextViewReadMore;

public class AFSummaryView extends ViewSwitcher {

	private TextViewReadMore textViewReadMore;

	private LinearLayout layoutLoadingSpinner;
	private ProgressBar loadingSpinner;

	public AFSummaryView(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		addLoadingSpinnerView(context);
		addTextViewReadMore(context);
		// Starts on the spinner page; both children must already be added at their fixed indexes 0
		// and 1.
		setDisplayedChild(0);
	}

	private void addLoadingSpinnerView(Context context) {
		layoutLoadingSpinner = new LinearLayout(getContext());
		// The spinner area is full width and 110dp tall.
		layoutLoadingSpinner.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, Pixels
						.convertDipsToPixels(110)));
		layoutLoadingSpinner.setGravity(Gravity.CENTER);

		loadingSpinner = new ProgressBar(context);
		loadingSpinner.setIndeterminate(true);
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		loadingSpinner.setLayoutParams(lp);
		layoutLoadingSpinner.addView(loadingSpinner);
		addView(layoutLoadingSpinner, 0);
	}

	private void addTextViewReadMore(Context context) {
		textViewReadMore = new TextViewReadMore(context);
		textViewReadMore.setTextSize(15);
		textViewReadMore.setText("");
		textViewReadMore.setBackString(getResources().getString(
				R.string.avecomics_phone_back));
		textViewReadMore.setReadMoreString(getResources().getString(
				R.string.avecomics_phone_see_more));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		addView(textViewReadMore, 1, lp);
	}

	public void setTextWithoutAnimation(String txt) {
		// txt must be non-null; an unchanged text leaves the displayed page and the animations as
		// they are.
		if (!txt.equals(textViewReadMore.getText())) {
			textViewReadMore.setText(txt);
			// Animations stay set on the switcher between calls, so they are cleared here to make
			// this switch instant even after an animated one.
			setInAnimation(null);
			setOutAnimation(null);
			setDisplayedChild(1);
		}

	}

	public void setTextWithAnimation(String txt) {
		if (!txt.equals(textViewReadMore.getText())) {
			textViewReadMore.setText(txt);
			// The platform fade animations are loaded again for every changed text.
			setInAnimation(AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_in));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out));
			setDisplayedChild(1);

		}

	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the text means that a later call with the earlier text still counts as changed,
		// so it switches back from the spinner.
		textViewReadMore.setText("");
		setDisplayedChild(0);
	}

}
