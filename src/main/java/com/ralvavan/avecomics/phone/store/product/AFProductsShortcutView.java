/*
 * Overlay panel that shows a titled product list for one category on top of a parent FrameLayout
 * and later removes itself with an animation. The constructor stores the parent and data manager,
 * creates the animations, then builds the UI, which creates the products controller from that data
 * manager. When the view is attached, the animation in animOut plays, and when it ends a separate
 * opacity animation darkens the background by feeding alpha values to onAnimationMultipleChanged.
 * removeMe clears that background and plays animIn, and the end of animIn detaches the view from
 * the parent, releases images and notifies the remove listener. Callers fill the panel through
 * update and set the click and remove listeners.
 */
package com.ralvavan.avecomics.phone.store.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFUtils;
import com.ralvavan.avecomics.phone.store.products.AFProductsController;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.animation.Animations;

/**
 * Implements both listener interfaces so one object reacts to the scale animations ending and to
 * each step of the opacity animation.
 */
public class AFProductsShortcutView extends LinearLayout implements
		Animation.AnimationListener, AnimationMultiple.AnimationMultipleListener {

	/**
	 * Optional, and notified with this view only after it has been removed from the parent and its
	 * resources unbound.
	 */
	private OnRemoveViewListener _onRemoveViewListener;

	private TextView _textViewTile;

	/**
	 * Parent this view removes itself from when its closing animation ends; nothing here adds the
	 * view to it, so the caller does that.
	 */
	private FrameLayout _parentFrameLayout;

	// Appear/disappear animations of this view
	private Animation animIn;
	private Animation animOut;

	/**
	 * Only values[0] of each step is read, cast to int and used as the alpha of a black
	 * background.
	 */
	private AnimationMultiple animationOpacity;

	/** DB manager that contains all articles and category data **/
	private AFStoreDataManager _dbManager;

	// Controller for products
	private AFProductsController _productsController;

	public AFProductsShortcutView(Context context,
			FrameLayout parentFrameLayout, AFStoreDataManager dbManager) {
		super(context);
		_parentFrameLayout = parentFrameLayout;
		_dbManager = dbManager;
		// _dbManager must be assigned before buildUI, because buildUI passes it to the products
		// controller it creates.
		buildAnimations();
		buildUI();
		AFUtils.logHeap(AFProductActivity.class);
	}

	public void buildAnimations() {
		animOut = Animations.getOutScaleAnimation();
		animOut.setAnimationListener(this);

		animIn = Animations.getInScaleAnimation();
		animIn.setAnimationListener(this);

		animationOpacity = new AnimationMultiple(0f, 128, 750);
		// Registering this view makes every animation step repaint the background in
		// onAnimationMultipleChanged.
		animationOpacity.addAnimationMultipleListener(this);
	}

	/**
	 * Build UI for product shortcut view
	 */
	public void buildUI() {
		// Starts fully transparent; the opacity animation darkens it only after the opening
		// animation has ended.
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout layoutBackground = new LinearLayout(getContext());
		LayoutParams paramsLayoutBackground = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Margins of 20dp left and right and 40dp top and bottom leave a band of this view's
		// background visible around the panel.
		int marginLR = Pixels.convertDipsToPixels(20);
		int marginTB = Pixels.convertDipsToPixels(40);
		paramsLayoutBackground.setMargins(marginLR, marginTB, marginLR,
				marginTB);
		layoutBackground.setLayoutParams(paramsLayoutBackground);
		layoutBackground.setBackgroundColor(Color.TRANSPARENT);
		layoutBackground.setOrientation(LinearLayout.VERTICAL);

		_textViewTile = new TextView(getContext());
		LayoutParams paramsTextViewTitle = new LayoutParams(
				LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(48));
		_textViewTile.setLayoutParams(paramsTextViewTitle);
		_textViewTile.setGravity(Gravity.TOP
				| Gravity.CENTER_HORIZONTAL);
		_textViewTile.setTextSize(18);
		_textViewTile.setTextColor(Color.WHITE);
		_textViewTile.setTypeface(Typeface.DEFAULT_BOLD);
		_textViewTile
				.setBackgroundResource(R.drawable.avecomics_phone_header_products_shortcut);

		_productsController = new AFProductsController(getContext(),
				_dbManager, false);
		View productsList = _productsController.getView();
		productsList.setBackgroundColor(getResources().getColor(
				R.color.avecomics_color_light));

		layoutBackground.addView(_textViewTile);

		LayoutParams paramsProductsView = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The title is added first, so it sits above the list in the vertical layout.
		layoutBackground.addView(productsList, paramsProductsView);
		addView(layoutBackground);

	}

	public void update(String title, AFItemTagged category) {
		_textViewTile.setText(title);
		// The category is applied before notifyApplicationReady, so the controller is notified
		// only after it has the new category.
		_productsController.updateForCategory(category);
		_productsController.notifyApplicationReady();
	}

	/***
	 * unbind all resources (images)
	 */
	public void unbindAllResources() {
		// Drops the header drawable; this runs in the removal path after the view has already left
		// the parent.
		_textViewTile.setBackgroundDrawable(null);
		_productsController.unbindAllResources();
	}

	public void setOnProductClick(
			AFProductsController.OnProductClick onProductClick) {
		_productsController.setOnProductClick(onProductClick);
	}

	@Override
	protected void onAttachedToWindow() {
		// Plays the animation stored in animOut on every attach; its end starts the background
		// fade in onAnimationEnd.
		startAnimation(animOut);
		super.onAttachedToWindow();
	}

	public void removeMe() {
		// The fade is stopped before the transparent background is queued, then animIn runs, and
		// its end in onAnimationEnd detaches the view.
		animationOpacity.stopAnimation();
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setBackgroundColor(Color.argb((int) 0, 0, 0, 0));
				invalidate();
			}
		});

		startAnimation(animIn);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation.equals(animOut)) {
			animationOpacity.stopAnimation();
			// Stopping before starting makes each opening restart the fade from its beginning
			// rather than continue an earlier run.
			animationOpacity.startAnimation();
		} else if (animation.equals(animIn)) {
			// Removal is posted to the parent instead of running inside the animation callback,
			// deferring it until the callback has returned; the order remove, unbind, notify means
			// the listener receives a view already detached and emptied.
			_parentFrameLayout.post(new Runnable() {
				@Override
				public void run() {
					((android.app.Activity) getContext())
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									_parentFrameLayout
											.removeView(AFProductsShortcutView.this);
									unbindAllResources();
									performRemoveViewListener();
								}
							});
				}
			});
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not handled by child views are consumed here, so they do not fall through to
		// views below this one in the parent FrameLayout.
		return true;
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {

	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		// Example: a values[0] of 128.0 gives Color.argb(128, 0, 0, 0), which is black at about
		// half opacity.
		setBackgroundColor(Color.argb((int) values[0], 0, 0, 0));
		invalidate();
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {

	}

	@Override
	public void onAnimationMultipleStopped(Object sender) {

	}

	public interface OnRemoveViewListener {
		public void onRemoveViewListener(Object removedView);
	}

	public void setOnRemoveViewListener(OnRemoveViewListener listener) {
		_onRemoveViewListener = listener;
	}

	public void performRemoveViewListener() {
		// Does nothing when no listener was set.
		if (_onRemoveViewListener != null) {
			_onRemoveViewListener.onRemoveViewListener(this);
		}
	}

}
