/*
 * Builds fresh view animations that each run for DURATION milliseconds: fades in and out, a scale
 * about the view's own centre, slides from and to the bottom edge, and an upward slide by a given
 * distance. Moves that end with the view shrunk or moved away accelerate, and moves that bring it
 * in decelerate.
 */
package com.ralvavan.utils.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Factories of the common view animations. Each call returns a new instance, since callers set
 * their own listener and fill mode on it.
 */
public class Animations {

	private static final int DURATION = 300;

	private Animations() {
	}

	public static Animation getInAlphaAnimation() {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(DURATION);
		return animation;
	}

	public static Animation getOutAlphaAnimation() {
		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * Shrinks the view into its centre.
	 */
	public static Animation getInScaleAnimation() {
		Animation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Grows the view out of its centre.
	 */
	public static Animation getOutScaleAnimation() {
		Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	public static Animation inFromBottomAnimation() {
		// The Y offset runs from 1 to 0 of the view's own height, so the view starts one full
		// height below its place and ends in it.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	public static Animation outToBottomAnimation() {
		// The reverse path: Y goes from 0 to one full height, so the view ends just below where it
		// is laid out.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Moves the view up by limit pixels.
	 */
	public static Animation outToLimitTopAnimation(float limit) {
		// Absolute pixels, not relative to the view: with a limit of 40 the view ends 40 pixels
		// higher.
		Animation animation = new TranslateAnimation(0f, 0f, 0f, -limit);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
