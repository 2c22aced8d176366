/*
 * Builds the horizontal bar above the category list; its only child is a back button that fades in
 * and out. Clicks on the button go to the owning StoreCategoriesFragment. The button is enabled
 * only once its fade-in has finished, and it is hidden only once its fade-out has finished; both
 * steps are driven by the animation-end callback.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.glLibrary.R;

public class StoreCategoriesBarLayout extends LinearLayout implements 
		Animation.AnimationListener {
	
	private StoreCategoriesFragment _controller;
	private ImageView _buttonBack;
	
	private AlphaAnimation _inAlphaAnimation;
	private AlphaAnimation _outAlphaAnimation;
	
	public StoreCategoriesBarLayout(Context context, StoreCategoriesFragment controller) {
		super(context);
		
		_controller = controller;
		
		buildUI();
		buildAnimations();
	}
	
	private void buildUI() {
		setBackgroundResource(R.drawable.tablet_store_filter_bar);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		_buttonBack = new ImageView(getContext());
		_buttonBack.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonBack.setTag("ActionSort");
		_buttonBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		_buttonBack.setImageResource(R.drawable.tablet_store_categories_back);
		// The fragment's onClick reloads the top-level category list, so tapping this button
		// returns to the first level.
		_buttonBack.setOnClickListener(_controller);
		// The button starts hidden and disabled; only enableBackButton brings it back.
		_buttonBack.setVisibility(View.INVISIBLE);
		_buttonBack.setEnabled(false);
		addView(_buttonBack);
	}
	
	private void buildAnimations() {
		_inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		_inAlphaAnimation.setDuration(750);
		// setFillAfter keeps the final alpha once each animation ends, so the button does not snap
		// back to its previous opacity.
		_inAlphaAnimation.setFillAfter(true);
		_inAlphaAnimation.setAnimationListener(this);
		
		_outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		_outAlphaAnimation.setDuration(750);
		_outAlphaAnimation.setFillAfter(true);
		_outAlphaAnimation.setAnimationListener(this);
	}
	
	public void enableBackButton() {
		_buttonBack.startAnimation(_inAlphaAnimation);
		// The button stays disabled while it fades in; onAnimationEnd enables it, so a tap during
		// the 750 ms fade does nothing.
		_buttonBack.setEnabled(false);
		_buttonBack.setVisibility(View.VISIBLE);
	}
	
	public void disableBackButton() {
		_buttonBack.startAnimation(_outAlphaAnimation);
		// Visibility is left unchanged here; the button is set INVISIBLE only when the fade-out
		// ends.
		_buttonBack.setEnabled(false);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Both animations report to this listener, so the ended animation is compared with each
		// field to choose between enabling and hiding.
		if (animation.equals(_inAlphaAnimation)) {
			_buttonBack.setEnabled(true);
		} else if (animation.equals(_outAlphaAnimation)) {
			_buttonBack.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
