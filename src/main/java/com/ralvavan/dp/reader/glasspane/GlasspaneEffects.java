/*
 * Adds a 250 ms alpha fade to the glasspane layout. A show or hide request starts a fade-in or
 * fade-out. The animation listener callbacks then switch visibility and enabled state at the right
 * moment and report start and end through two overridable hooks. onBarsReady must run before any
 * fade request, because it creates both animations.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

@SuppressLint("ViewConstructor")
public class GlasspaneEffects extends GlasspaneLayout implements Animation.AnimationListener {

	Animation	_fadeIn;
	Animation	_fadeOut;

	public GlasspaneEffects(Context context) {
		super(context);
		// Starts hidden, so the first toggle fades in.
		setVisibility(GONE);
	}

	protected void onBarsReady() {
		_fadeIn = new AlphaAnimation(0f, 1f);
		_fadeIn.setDuration(250L);
		_fadeIn.setAnimationListener(this);

		_fadeOut = new AlphaAnimation(1f, 0f);
		_fadeOut.setDuration(250L);
		_fadeOut.setAnimationListener(this);
	}

	/**
	 * Toggle with fade
	 */
	public void toggleVisibilityWithAnimation() {
		// Any other state, such as INVISIBLE, is ignored.
		if (getVisibility() == GONE) {
			setVisibilityWithAnimation(true);
		} else if (getVisibility() == VISIBLE) {
			setVisibilityWithAnimation(false);
		}
	}

	/**
	 * Set glasspane visibility with animation
	 */
	public void setVisibilityWithAnimation(boolean visible) {
		if (visible && getVisibility() == GONE) {
			// Cancels any fade still running, so a quick show after a hide does not leave two
			// animations competing.
			clearAnimation();
			startAnimation(_fadeIn);
		} else if (!visible && getVisibility() == VISIBLE) {
			clearAnimation();
			startAnimation(_fadeOut);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == _fadeIn) {
			dispatchFadeIn(true);
			// Visibility is switched on at the start of the fade-in; otherwise the fading view
			// would not be drawn.
			setVisibility(VISIBLE);
			setEnabled(true);
		} else if (animation == _fadeOut) {
			dispatchFadeOut(true);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == _fadeIn) {
			dispatchFadeIn(false);
		} else if (animation == _fadeOut) {
			// Hiding waits for the end of the fade-out, so the fade stays visible while it runs.
			setVisibility(GONE);
			setEnabled(false);
			dispatchFadeOut(false);
		}
	}

	/**
	 * called when the fade in operation starts and stops
	 */
	public void dispatchFadeIn(boolean start) {}

	/**
	 * called when the fade out operation starts and stops
	 */
	public void dispatchFadeOut(boolean start) {}
}
