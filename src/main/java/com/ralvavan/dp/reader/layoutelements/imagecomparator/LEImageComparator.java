/*
 * Shows a before/after image comparison: two main images stacked in one frame, with both drawables
 * taking the cursor position as their level from 0 to 10000. Optional thumbnail galleries pick
 * which before and after image to show, alongside a help overlay with captions and arrows and a
 * thumbnail preview popup. onPreload creates the BitmapWrappers that onLoad, onUnload and
 * onDestroy then load, unload and destroy. Decoded bitmaps come back through onValidBitmap and
 * onInvalidBitmap, which route each result by wrapper identity. The cursor level in _lastPosition
 * is shared by setCursorPosition, onValidBitmap and saveInstanceState. Selector fading is timed
 * with runnables posted to _handler.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;
import com.ralvavan.utils.widgets.galleryview.ZoomCenterGalleryAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout element that listens to its own fade animations and receives every bitmap result from the
 * wrappers it creates, both the two main images and every thumbnail.
 */
public class LEImageComparator extends LayoutElement<LEImageComparatorDescription> implements
		Animation.AnimationListener, BitmapWrapper.BitmapWrapperListener {

	/**
	 * Created once in init with this element and returned by getEventWellListener.
	 */
	private LEImageComparatorEventWellListener _eventWell;

	/**
	 * The after view is added to the frame before the before view, so in default child drawing
	 * order the before image is drawn above it.
	 */
	private ImageView _beforeImageView, _afterImageView;
	private ImageView _beforeArrowImageView, _afterArrowImageView;
	private GalleryAbsSpinnerNoInteraction _beforeThumbsGallery, _afterThumbsGallery;
	private ArrowPopup _thumbPreviewPopup;
	private TextView _afterCaptionTextView, _beforeCaptionTextView;
	private LinearLayout _selectorsContainer, _helpContainer;
	
	private ImageView _popupImageView;
	private TextView _popupIndexTextView;
	
	/**
	 * Stay null when the matching image list is empty or its first entry has no image, which is
	 * what isLEStateWrong tests. loadBeforeImageAtPosition and loadAfterImageAtPosition replace
	 * them, and callbacks are matched against the current instance by reference.
	 */
	private BitmapWrapper _beforeBitmapWrapper, _afterBitmapWrapper;

	/**
	 * One wrapper per entry of the description's image list, in the same order, so a gallery index
	 * is an index here; filled only when needsSelectors is true.
	 */
	private List<BitmapWrapper> _beforeThumbsBitmapWrappers = new ArrayList<BitmapWrapper>();
	private List<BitmapWrapper> _afterThumbsBitmapWrappers = new ArrayList<BitmapWrapper>();

	private ThumbsAdapter _beforeThumbsAdapter, _afterThumbsAdapter;
	private BeforeThumbsItemListener _beforeThumbsItemListener;
	private AfterThumbsItemListener _afterThumbsItemListener;
	
	/**
	 * Current cursor level on the Drawable level scale of 0 to 10000, so 5000 is the middle;
	 * applied to each newly decoded main drawable and saved by saveInstanceState.
	 */
	private int _lastPosition = 5000;
	
	/**
	 * Set by onStart and cleared by onUnload; while false, the hide runnable re-arms its timer
	 * instead of fading.
	 */
	private boolean _isStarted = false;
	
	/**
	 * Cleared while galleries are moved programmatically so the resulting selections do not pop a
	 * preview, and set back 500 ms later by enablePopupDelayed.
	 */
	private boolean _enablePopup = true;
	
	/**
	 * Width over height of the decoded main bitmaps; when they differ the after drawable is held
	 * at level 0. Example: 1024x768 gives 1.333 and 1024x576 gives 1.777, so they differ.
	 */
	private float _beforeImageRatio;
	private float _afterImageRatio;
	
	// variable for optimisation.
	private Matrix _tmpMatrix = new Matrix();
	/**
	 * Holds one x, y pair that mapPoints rewrites in place.
	 */
	private float[] _tmpBuffer = new float[2];

	private AlphaAnimation _helpFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
	private AlphaAnimation _selectorsFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
	private AlphaAnimation _selectorsFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

	/**
	 * Posted with a 5 s delay by refreshSelectorsFadeOutTimer and at once by
	 * startSelectorsFadeOutAnimation; before onStart it only re-arms the timer, so the selectors
	 * never fade while the element is not started.
	 */
	private Runnable _hideSelectors = new Runnable() {
		@Override
		public void run() {
			if (_isStarted) {
				_selectorsContainer.clearAnimation();
				_selectorsFadeOutAnimation.reset();
				// A start time of -1 makes the restarted animation begin on its next drawn frame.
				_selectorsFadeOutAnimation.setStartTime(-1);
				_selectorsContainer.startAnimation(_selectorsFadeOutAnimation);
			} else {
				refreshSelectorsFadeOutTimer();
			}
		}
	};
	
	public LEImageComparator(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		_eventWell = new LEImageComparatorEventWellListener(this);

		buildUI();
	}

	/**
	 * Method that create the different layout of the class
	 */
	private void buildUI() {
		// 10 dp in pixels, the base unit for the margins and paddings below.
		int spacingBase = Pixels.convertDipsToPixels(10);

		// Setup the before/after image views.
		_beforeImageView = new ImageView(getContext());
		FrameLayout.LayoutParams imageFrameLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		_beforeImageView.setLayoutParams(imageFrameLayout);

		_afterImageView = new ImageView(getContext());
		imageFrameLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		_afterImageView.setLayoutParams(imageFrameLayout);

		// Setup the help layout
		_helpContainer = new LinearLayout(getContext());
		FrameLayout.LayoutParams helpFrameLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		_helpContainer.setLayoutParams(helpFrameLayout);
		_helpFadeOutAnimation.setDuration(250);
		_helpFadeOutAnimation.setInterpolator(new LinearInterpolator());
		_helpFadeOutAnimation.setAnimationListener(this);

		// The arrow width of 60 is in raw pixels; this one params object is shared by both arrows,
		// and setFactorScale later sets its width to 60 times the parent scale.
		LinearLayout.LayoutParams arrowLinearLayout = new LinearLayout.LayoutParams(
				60, LinearLayout.LayoutParams.FILL_PARENT, 0);
		arrowLinearLayout.gravity = Gravity.CENTER;

		// Width 1 with weight 1 makes both captions split the space beside the arrows evenly; this
		// params object is also shared by both captions.
		LinearLayout.LayoutParams captionLinearLayout = new LinearLayout.LayoutParams(
				1, LinearLayout.LayoutParams.FILL_PARENT, 1);
		captionLinearLayout.gravity = Gravity.CENTER;

		_beforeArrowImageView = new ImageView(getContext());
		_beforeArrowImageView.setLayoutParams(arrowLinearLayout);
		_beforeArrowImageView
				.setImageResource(R.drawable.afdpreaderengine_imagecomparator_before);
		_beforeArrowImageView.setPadding(0, 0, spacingBase, 0);

		_afterArrowImageView = new ImageView(getContext());
		_afterArrowImageView.setLayoutParams(arrowLinearLayout);
		_afterArrowImageView
				.setImageResource(R.drawable.afdpreaderengine_imagecomparator_after);
		_afterArrowImageView.setPadding(spacingBase, 0, 0, 0);

		_beforeCaptionTextView = new TextView(getContext());
		_beforeCaptionTextView.setLayoutParams(captionLinearLayout);
		_beforeCaptionTextView.setTextSize(30f);
		_beforeCaptionTextView.setShadowLayer(1f, 2f, 2f, 0x99000000);
		_beforeCaptionTextView.setTextColor(0xFFFFFFFF);
		_beforeCaptionTextView.setGravity(Gravity.CENTER);
		_beforeCaptionTextView.setBackgroundColor(Color.TRANSPARENT);

		_afterCaptionTextView = new TextView(getContext());
		_afterCaptionTextView.setLayoutParams(captionLinearLayout);
		_afterCaptionTextView.setTextSize(30f);
		_afterCaptionTextView.setShadowLayer(1f, 2f, 2f, 0x99000000);
		_afterCaptionTextView.setTextColor(0xFFFFFFFF);
		_afterCaptionTextView.setGravity(Gravity.CENTER);
		_afterCaptionTextView.setBackgroundColor(Color.TRANSPARENT);

		_helpContainer.addView(_beforeCaptionTextView);
		_helpContainer.addView(_beforeArrowImageView);
		_helpContainer.addView(_afterArrowImageView);
		_helpContainer.addView(_afterCaptionTextView);

		// Setup the popup:
		_thumbPreviewPopup = new ArrowPopup(getContext());
		_thumbPreviewPopup.setTouchable(false);
		LinearLayout popupContents = new LinearLayout(getContext());
		popupContents.setOrientation(LinearLayout.VERTICAL);
		_popupIndexTextView = new TextView(getContext());
		LinearLayout.LayoutParams popupTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_popupIndexTextView.setLayoutParams(popupTextLayoutParams);
		_popupIndexTextView.setPadding(spacingBase, spacingBase,
				spacingBase, spacingBase / 2);
		_popupIndexTextView.setGravity(Gravity.CENTER);
		_popupIndexTextView.setBackgroundColor(Color.TRANSPARENT);
		_popupImageView = new ImageView(getContext());
		// The preview image is capped at 128 dp on each side, with adjustViewBounds keeping its
		// aspect.
		_popupImageView.setMaxWidth(Pixels.convertDipsToPixels(128));
		_popupImageView.setMaxHeight(Pixels.convertDipsToPixels(128));
		_popupImageView.setAdjustViewBounds(true);
		_popupImageView.setPadding(spacingBase, spacingBase / 2,
				spacingBase, spacingBase);
		popupContents.addView(_popupIndexTextView);
		popupContents.addView(_popupImageView);
		_thumbPreviewPopup.setContentView(popupContents);

		_selectorsContainer = new LinearLayout(getContext());
		// The third argument is a gravity of 0, replaced by BOTTOM right after; the 60 dp height
		// is rescaled in setFactorScale.
		FrameLayout.LayoutParams selectorLinearLayoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Pixels.convertDipsToPixels(60), 0);
		selectorLinearLayoutParams.gravity = Gravity.BOTTOM;
		_selectorsContainer.setLayoutParams(selectorLinearLayoutParams);
		_selectorsFadeInAnimation.setDuration(250);
		_selectorsFadeInAnimation.setInterpolator(new LinearInterpolator());
		_selectorsFadeInAnimation.setAnimationListener(this);
		_selectorsFadeOutAnimation.setDuration(250);
		_selectorsFadeOutAnimation.setInterpolator(new LinearInterpolator());
		_selectorsFadeOutAnimation.setAnimationListener(this);
		// Fill-after keeps the container transparent once the fade-out ends, until onAnimationEnd
		// calls hideSelectors.
		_selectorsFadeOutAnimation.setFillAfter(true);
		_selectorsFadeOutAnimation.setFillEnabled(true);

		_beforeThumbsAdapter = new ThumbsAdapter(getContext());
		_afterThumbsAdapter = new ThumbsAdapter(getContext());

		// The galleries are built in a posted runnable, so they are null until _handler runs it;
		// setFactorScale and resetState check for that before touching them.
		_handler.post(new Runnable() {

			@Override
			public void run() {

				_beforeThumbsGallery = new GalleryAbsSpinnerNoInteraction(getContext());
				// Each gallery takes half the row (weight 0.5), with half the base spacing as the
				// gap on its inner side.
				LinearLayout.LayoutParams galleryLinearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 0.5f);
				galleryLinearLayoutParams.topMargin = spacingBase;
				galleryLinearLayoutParams.rightMargin = spacingBase / 2;
				_beforeThumbsGallery.setLayoutParams(galleryLinearLayoutParams);
				_beforeThumbsGallery.setSpacing(0);
				_beforeThumbsGallery.setGravity(Gravity.CENTER_VERTICAL);
				_beforeThumbsGallery.setCenterItemSelected(true);
				_beforeThumbsGallery.setAdapter(_beforeThumbsAdapter);
				_beforeThumbsGallery
						.setBackgroundResource(R.drawable.afdpreaderengine_imagecomparator_listbg);
				_beforeThumbsGallery.setPadding(spacingBase, spacingBase,
						spacingBase, spacingBase);
				_beforeThumbsGallery.setVelocityDecelerationCoeficiant(0.5f);
				_beforeThumbsGallery.setFadingEdgeLength(spacingBase * 2);
				_beforeThumbsGallery.setHorizontalFadingEdgeEnabled(true);
				_beforeThumbsGallery.setWaitForConfirmation(false);
				// The listener is kept in a field so resetState and restoreInstanceState can call
				// onItemValidated right after setSelection.
				_beforeThumbsGallery.addItemSelectedListener(_beforeThumbsItemListener = new BeforeThumbsItemListener(
								LEImageComparator.this,
								_beforeThumbsBitmapWrappers, _beforeThumbsGallery));
				_beforeThumbsGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);

				_afterThumbsGallery = new GalleryAbsSpinnerNoInteraction(getContext());
				LinearLayout.LayoutParams galleryLinearLayoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 0.5f);
				galleryLinearLayoutParams2.topMargin = spacingBase;
				galleryLinearLayoutParams2.leftMargin = spacingBase / 2;
				_afterThumbsGallery.setLayoutParams(galleryLinearLayoutParams2);
				_afterThumbsGallery.setSpacing(0);
				_afterThumbsGallery.setGravity(Gravity.CENTER_VERTICAL);
				_afterThumbsGallery.setCenterItemSelected(true);
				_afterThumbsGallery.setAdapter(_afterThumbsAdapter);
				_afterThumbsGallery
						.setBackgroundResource(R.drawable.afdpreaderengine_imagecomparator_listbg);
				_afterThumbsGallery.setPadding(spacingBase, spacingBase,
						spacingBase, spacingBase);
				_afterThumbsGallery.setVelocityDecelerationCoeficiant(0.5f);
				_afterThumbsGallery.setFadingEdgeLength(spacingBase * 2);
				_afterThumbsGallery.setHorizontalFadingEdgeEnabled(true);
				_afterThumbsGallery.setWaitForConfirmation(false);
				_afterThumbsGallery.addItemSelectedListener(_afterThumbsItemListener = new AfterThumbsItemListener(
						LEImageComparator.this, _afterThumbsBitmapWrappers,
						_afterThumbsGallery));
				_afterThumbsGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);


				_selectorsContainer.addView(_beforeThumbsGallery);
				_selectorsContainer.addView(_afterThumbsGallery);


			}
		});
		
		// The add order sets the stacking: after image at the bottom, then the before image, then
		// the selectors, and the help on top.
		addView(_afterImageView);
		addView(_beforeImageView);
		addView(_selectorsContainer);
		addView(_helpContainer);
	}
	
	@Override
	public void onPreload() {
		// Stays Loading until onValidBitmap sees both main images and every thumbnail loaded.
		setLoadContentState(Status.LoadState.Loading);
		// A main wrapper is created only when its list has a first entry with an image; that first
		// entry is the initial pair, decoded at max size 512.
		if (_layoutElementDescription.getBeforeImages().size()>0 && _layoutElementDescription.getBeforeImages().get(0).getImage()!=null){
			_beforeBitmapWrapper = new BitmapWrapper(getContext(),
					_layoutElementDescription.getBeforeImages().get(0).getImage().getAbsoluteFilePath(), this);
			_beforeBitmapWrapper
			.setMaxSize(512);
			_beforeBitmapWrapper.preload();
		}
		if (_layoutElementDescription.getAfterImages().size()>0 && _layoutElementDescription.getAfterImages().get(0).getImage()!=null) {
			_afterBitmapWrapper = new BitmapWrapper(getContext(),
					_layoutElementDescription.getAfterImages().get(0).getImage().getAbsoluteFilePath(), this);
			_afterBitmapWrapper
			.setMaxSize(512);
			_afterBitmapWrapper.preload();
		}
		
		// With a side missing, the help overlay is hidden and the isLEStateWrong guards elsewhere
		// skip both main wrappers.
		if (isLEStateWrong()) {
            Log.d("LEImageComparator", "After/before image not available, correct your document, " +
                    "the comparator will not be displayed and won't handle any events.");
			hideHelp();
		}
		// Thumbnails are prepared only when either side has more than one image; otherwise the
		// selectors are hidden at once.
		if (needsSelectors()) {
			for (LEImageComparatorDescription.Image beforeImage : _layoutElementDescription.getBeforeImages()) {
				FileSource toLoad;
				// Uses the thumbnail file when one is set and falls back to the full image,
				// decoded at max size 128.
				if (beforeImage.getThumbnail() == null) {
					toLoad = beforeImage.getImage();
				} else {
					toLoad = beforeImage.getThumbnail();
				}

				BitmapWrapper beforeThumbBitmapWrapper = new BitmapWrapper(
						getContext(), toLoad.getAbsoluteFilePath(), this);
				beforeThumbBitmapWrapper
						.setMaxSize(128);
				_beforeThumbsBitmapWrappers.add(beforeThumbBitmapWrapper);
				beforeThumbBitmapWrapper.preload();
			}

			for (LEImageComparatorDescription.Image afterImage : _layoutElementDescription.getAfterImages()) {
				FileSource toLoad;
				if (afterImage.getThumbnail() == null) {
					toLoad = afterImage.getImage();
				} else {
					toLoad = afterImage.getThumbnail();
				}

				BitmapWrapper afterThumbBitmapWrapper = new BitmapWrapper(
						getContext(), toLoad.getAbsoluteFilePath(), this);
				afterThumbBitmapWrapper
						.setMaxSize(128);
				_afterThumbsBitmapWrappers.add(afterThumbBitmapWrapper);
				afterThumbBitmapWrapper.preload();
			}
		} else {
			hideSelectors();
		}
		

		// A null or empty caption leaves the text view unchanged.
		if (!TextUtils.isEmpty(_layoutElementDescription.getBeforeCaption())) {
			_beforeCaptionTextView.setText(_layoutElementDescription.getBeforeCaption());
		}
		if (!TextUtils.isEmpty(_layoutElementDescription.getAfterCaption())) {
			_afterCaptionTextView.setText(_layoutElementDescription.getAfterCaption());
		}
		setBackgroundColor(_layoutElementDescription.getBackgroundColor());

		// Applies the scale-dependent sizes in setFactorScale with a neutral factor.
		setFactorScale(1.0f);
	}

	@Override
	public void onLoad() {
		// Relies on onPreload having run, since that is where the main wrappers are created.
		if (!isLEStateWrong()) {
			_beforeBitmapWrapper.load();
			_afterBitmapWrapper.load();
		}
		
		if (needsSelectors()) {
			for (BitmapWrapper beforeWrapper : _beforeThumbsBitmapWrappers) {
				beforeWrapper.load();
			}

			for (BitmapWrapper afterWrapper : _afterThumbsBitmapWrappers) {
				afterWrapper.load();
			}
		}
	}

	@Override
	public void onStart() {
		_isStarted = true;
		refreshSelectorsFadeOutTimer();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onUnload() {
		// The popup is dismissed 500 ms later through dismissPopup.
		dismissPopup();
		if (!isLEStateWrong()) {
			_beforeBitmapWrapper.unload();
			_afterBitmapWrapper.unload();
		}
		if (needsSelectors()) {
			for (BitmapWrapper beforeWrapper : _beforeThumbsBitmapWrappers) {
				beforeWrapper.unload();
			}

			for (BitmapWrapper afterWrapper : _afterThumbsBitmapWrappers) {
				afterWrapper.unload();
			}
		}

		// Skipped when the parent scale is zero to avoid dividing by it; otherwise the factor
		// becomes its reciprocal, e.g. a parent scale of 2 gives 0.5.
		if (getParentScale() != 0) {
			setFactorScale(1 / getParentScale());
		}
		// Restores help, selectors, a centered cursor and the first thumbnails for the next
		// display.
		resetState();

		_isStarted = false;

	}

	@Override
	public void onDestroy() {
		if (!isLEStateWrong()) {
			_beforeBitmapWrapper.destroy();
			_afterBitmapWrapper.destroy();
		}
		if (needsSelectors()) {
			for (BitmapWrapper beforeWrapper : _beforeThumbsBitmapWrappers) {
				beforeWrapper.destroy();
			}

			for (BitmapWrapper afterWrapper : _afterThumbsBitmapWrappers) {
				afterWrapper.destroy();
			}
		}
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return this._eventWell;
	}


	@Override
	public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
		// Null results are ignored. Dispatch is by identity, main wrappers first and then
		// thumbnail list membership, so a result from a main wrapper that has since been replaced
		// reaches neither view.
		if (result != null) {
			if (wrapper == _beforeBitmapWrapper) {
				BeforeDrawable beforeDrawable = new BeforeDrawable(getContext()
						.getResources(), result);
				_beforeImageView.setImageDrawable(beforeDrawable);
				// A new drawable starts at the stored cursor, so swapping images keeps the cursor
				// position.
				beforeDrawable.setLevel(_lastPosition);
				_beforeImageRatio = (float) result.getWidth() / (float) result.getHeight();
			} else if (wrapper == _afterBitmapWrapper) {
				AfterClipDrawable afterDrawable = new AfterClipDrawable(
						getContext().getResources(), result);
				_afterImageView.setImageDrawable(afterDrawable);
				afterDrawable.setLevel(_lastPosition);
				_afterImageRatio = (float) result.getWidth() / (float) result.getHeight();
			} else if (_beforeThumbsBitmapWrappers.contains(wrapper)) {
				_beforeThumbsAdapter.onValidBitmap(wrapper, result);
			} else if (_afterThumbsBitmapWrappers.contains(wrapper)) {
				_afterThumbsAdapter.onValidBitmap(wrapper, result);
			}

			// Switches to Loaded only when both main bitmaps and all thumbnails are in; an empty
			// thumbnail list counts as loaded through allLoaded.
			if (!isLEStateWrong() &&_beforeBitmapWrapper.loaded()
					&& _afterBitmapWrapper.loaded()
					&& allLoaded(_beforeThumbsBitmapWrappers)
					&& allLoaded(_afterThumbsBitmapWrappers)) {
				setLoadContentState(Status.LoadState.Loaded);				
			}

			// Aspect ratios can only be compared once both main bitmaps are loaded, so a
			// main-image result re-applies the after level then: _lastPosition when ratios match,
			// 0 when they differ.
			Drawable afrerDrawable = _afterImageView.getDrawable();
			if (afrerDrawable != null) {
				if ((wrapper == _beforeBitmapWrapper || wrapper == _afterBitmapWrapper)
						&& _beforeBitmapWrapper.loaded()
						&& _afterBitmapWrapper.loaded()) {
					afrerDrawable
							.setLevel(_beforeImageRatio == _afterImageRatio ? _lastPosition : 0);
				}
			}
		}
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
		// A failed main image is replaced with a transparent resource; the load state is not
		// changed here.
		if (wrapper == _beforeBitmapWrapper) {
			_beforeImageView.setImageResource(android.R.color.transparent);
		} else if (wrapper == _afterBitmapWrapper) {
			_afterImageView.setImageResource(android.R.color.transparent);
		} else if (_beforeThumbsBitmapWrappers.contains(wrapper)) {
			_beforeThumbsAdapter.onInvalidBitmap(wrapper, error);
		} else if (_afterThumbsBitmapWrappers.contains(wrapper)) {
			_afterThumbsAdapter.onInvalidBitmap(wrapper, error);
		}
	}	

	// ANIMATIONS
	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		// The help fade-out ends by hiding the help; the selector fade-out ends by hiding and
		// emptying the selectors container. The end of a fade-in is not handled here.
		if (animation == _helpFadeOutAnimation) {
			hideHelp();
		} else if (animation == _selectorsFadeOutAnimation) {
			hideSelectors();
		}
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);

		// The screen-fit scale comes from the parent container, so nothing is resized until one is
		// set.
		if (getLayoutContainerParent() != null) {

			// adjust help text
			int fontSize = (int) (30 * getLayoutContainerParent()
					.getScreenFitScale() * getParentScale());
			_beforeCaptionTextView.setTextSize(Pixels.convertPixelsToDips(fontSize));
			_afterCaptionTextView.setTextSize(Pixels.convertPixelsToDips(fontSize));

			// Both arrows share one params object, so this sets the width of each twice.
			int helpSize = (int)(60 * getParentScale());
			_afterArrowImageView.getLayoutParams().width = helpSize;
			_beforeArrowImageView.getLayoutParams().width = helpSize;

			_selectorsContainer.getLayoutParams().height = (int) (Pixels
					.convertDipsToPixels(60) * getParentScale());

			// The galleries may not exist yet because they are built in a posted runnable.
			int paddings = (int) (Pixels.convertDipsToPixels(10)
					* getParentScale());
			if (_afterThumbsGallery != null) {
				_afterThumbsGallery.setPadding(paddings, paddings,
						paddings, paddings);
			}
			if (_beforeThumbsGallery != null) {
				_beforeThumbsGallery.setPadding(paddings, paddings,
						paddings, paddings);
			}
		}
	}

	@Override
	public void startFullscreen() {
		// Only when the description allows it; the overlays are hidden first through a posted
		// runnable.
		if (canFullscreen()) {
			hideEverything();

			toggleFullscreenWithAnimation();
		}

	}

	/**
	 * Returns the comparator to its initial look: help visible, selectors fading in, cursor at
	 * 5000 and both galleries on their first item. Items are selected with the popup disabled, and
	 * it is allowed again 500 ms later.
	 */
	private void resetState() {

		showHelp();
		startSelectorsFadeInAnimation();

		// Has no effect when the cursor is already at 5000, since setCursorPosition ignores
		// unchanged values.
		setCursorPosition(5000);
		if (needsSelectors()) {
			disablePopup();
			if (_beforeThumbsGallery != null && !_beforeThumbsAdapter.isEmpty()) {
				_beforeThumbsGallery.setSelection(0);
				// The listener is called directly with index 0 after the selection is set.
				_beforeThumbsItemListener.onItemValidated(0);
			}

			if (_afterThumbsGallery != null && !_afterThumbsAdapter.isEmpty()) {
				_afterThumbsGallery.setSelection(0);
				_afterThumbsItemListener.onItemValidated(0);
			}
			enablePopupDelayed();
		}

	}

	@Override
	public void restoreInstanceState(LayoutElementState state) {
		// The cast comes before the null check; a null state casts without error and the method
		// then does nothing.
		LEImageComparatorState comparatorState = (LEImageComparatorState) state;
		if (state != null) {
			hideEverything();

			// Everything is hidden through a posted runnable, and the cursor is restored before
			// the galleries.
			setCursorPosition(comparatorState
					.getCursorPosition());
			disablePopup();
			// A saved position is applied only when it differs from the current selection and is a
			// valid index of that side's image list; a saved -1 is therefore skipped.
			if (comparatorState
					.getBeforeGalleryPosition() != _beforeThumbsGallery
					.getSelectedItemPosition()
					&& comparatorState
							.getBeforeGalleryPosition() >= 0
					&& comparatorState
							.getBeforeGalleryPosition() < _layoutElementDescription.getBeforeImages().size()) {
				_beforeThumbsGallery
						.setSelection(comparatorState
								.getBeforeGalleryPosition());
				_beforeThumbsItemListener
						.onItemValidated(comparatorState
								.getBeforeGalleryPosition());
			}

			if (comparatorState
					.getAfterGalleryPosition() != _afterThumbsGallery
					.getSelectedItemPosition()
					&& comparatorState
							.getAfterGalleryPosition() >= 0
					&& comparatorState
							.getAfterGalleryPosition() <_layoutElementDescription.getAfterImages().size()) {
				_afterThumbsGallery
						.setSelection(comparatorState
								.getAfterGalleryPosition());
				_afterThumbsItemListener
						.onItemValidated(comparatorState
								.getAfterGalleryPosition());
			}
			
			enablePopupDelayed();
		}
	}

	@Override
	public LayoutElementState saveInstanceState() {
		// Gallery positions are saved as -1 when the galleries are not built yet.
		LEImageComparatorState savedState = new LEImageComparatorState();

		savedState.setCursorPosition(_lastPosition);
		savedState
				.setBeforeGalleryPosition(_beforeThumbsGallery != null ? _beforeThumbsGallery
						.getSelectedItemPosition() : -1);
		savedState
				.setAfterGalleryPosition(_beforeThumbsGallery != null ? _afterThumbsGallery
						.getSelectedItemPosition() : -1);

		return savedState;

	}

	/**
	 * Return true if the after or the before image is not available.
	 */
	boolean isLEStateWrong() {
		// Both main wrappers must exist for the cursor, load, unload and destroy paths to use
		// them.
		return _beforeBitmapWrapper==null || _afterBitmapWrapper == null;
	}
	
	/**
	 * Set the right position according to point
	 */
	void updateCursor(Constants.Point point) {

		// Inverting the image matrix maps a point in view coordinates back into pixel coordinates
		// of the before bitmap.
		_beforeImageView.getImageMatrix().invert(_tmpMatrix);

		_tmpBuffer[0] = (float) point.x;
		_tmpBuffer[1] = (float) point.y;

		_tmpMatrix.mapPoints(_tmpBuffer);

		// Example: with a 512 px wide bitmap and a mapped x of 128, the level is 128 / 512 * 10000
		// = 2500; x at or below 0 gives 0, and at or past the width gives 10000.
		if (!isLEStateWrong() && _beforeBitmapWrapper.loaded() && _afterBitmapWrapper.loaded()) {
			if (_tmpBuffer[0] <= 0) {
				setCursorPosition(0);
			} else if (_tmpBuffer[0] >= _beforeBitmapWrapper.get().getWidth()) {
				setCursorPosition(10000);
			} else {
				setCursorPosition((int) (_tmpBuffer[0]
						/ (float) _beforeBitmapWrapper.get()
								.getWidth() * 10000.0f));
			}
		}

	}

	/**
	 * Moves the cursor by a relative amount: the value is negated, divided by the view width,
	 * scaled to 10000, added to the current level and clamped to 0..10000. Example: -100 on a 1000
	 * px wide view from level 5000 gives 6000.
	 */
	void updateCursorWithDecalY(float y) {
		if (!isLEStateWrong() && _beforeBitmapWrapper.loaded() && _afterBitmapWrapper.loaded()) {
			// Reads the level back from the before drawable, which setCursorPosition and
			// onValidBitmap keep equal to _lastPosition.
			float curLevel = _beforeImageView.getDrawable().getLevel();
            float ratioMoved = -y / _beforeImageView.getWidth();
            int newLevel = (int) (curLevel + (10000.f * ratioMoved));
			int clampedNewLevel = Math.max(0, Math.min(10000, newLevel));
            setCursorPosition(clampedNewLevel);
		}
	}

	void setCursorPosition(int position) {
		// Unchanged positions and a missing side are ignored, and in both cases _lastPosition is
		// left as it is.
		if (!isLEStateWrong() && position != _lastPosition) {

			Drawable beforeDrawable = _beforeImageView.getDrawable();
			if (beforeDrawable != null) {
				beforeDrawable.setLevel(position);
			}

			Drawable afterDrawable = _afterImageView.getDrawable();
			if (afterDrawable != null) {
				// The after drawable follows the cursor only when both aspect ratios are equal;
				// otherwise it is held at 0.
				afterDrawable.setLevel(_beforeImageRatio != _afterImageRatio ? 0 : position);
			}

			_lastPosition = position;
		}
	}

	/**
	 * @return true if the arrow and selectors need to be displayed
	 */
	boolean needsSelectors() {
		// True when either side has more than one image, e.g. one before and three after images.
		return _layoutElementDescription.getAfterImages().size() > 1
				|| _layoutElementDescription.getBeforeImages().size() > 1;
	}

	/**
	 * Start the animation that show the arrows and the selectors
	 */
	void startSelectorsFadeInAnimation() {
		if (needsSelectors()) {
			// Galleries are re-added only while the container is not visible, which is when
			// hideSelectors has removed them; the fade-out timer is re-armed in every case.
			if (_selectorsContainer.getVisibility() != View.VISIBLE) {
				_selectorsFadeInAnimation.reset();
				_selectorsFadeInAnimation.setStartTime(-1);

				_selectorsContainer.clearAnimation();
				_selectorsContainer.startAnimation(_selectorsFadeInAnimation);

				_selectorsContainer.addView(_beforeThumbsGallery);
				_selectorsContainer.addView(_afterThumbsGallery);
				_selectorsContainer.setVisibility(View.VISIBLE);
			}

			refreshSelectorsFadeOutTimer();
		}
	}

	/**
	 * Refresh the Fade timer.
	 */
	void refreshSelectorsFadeOutTimer() {
		// isShown requires this view and all its ancestors to be visible, so a hidden element does
		// not arm the timer.
		if (needsSelectors() && _selectorsContainer.isShown()) {
			// Removing any pending hide first keeps only one queued and restarts the 5 s delay
			// from now.
			disableSelectorsFadeOutCallback();

			_handler
					.postDelayed(_hideSelectors, 5000);
		}
	}

	/**
	 * Start the animation that hides the selectors
	 */
	void startSelectorsFadeOutAnimation() {
		if (needsSelectors() && _selectorsContainer.isShown()) {
			disableSelectorsFadeOutCallback();
			_selectorsContainer.clearAnimation();
			// Posts the hide at once, and it fades only when the element is started.
			_handler.post(_hideSelectors);
		}
	}

	/**
	 * Force the selectors to hide
	 */
	void hideSelectors() {
		// The galleries are detached along with hiding, so startSelectorsFadeInAnimation can add
		// them back without a parent conflict.
		_selectorsContainer.setVisibility(View.GONE);
		_selectorsContainer.removeView(_beforeThumbsGallery);
		_selectorsContainer.removeView(_afterThumbsGallery);

	}

	void hideHelp() {
		_helpContainer.setVisibility(View.GONE);
	}
	
	void showHelp() {
		_helpContainer.setVisibility(View.VISIBLE);
	}
	
	void startHelpFadeOutAnimation() {
		// Starts only from a visible container; onAnimationEnd hides it when the fade ends.
		if (_helpContainer.getVisibility() == View.VISIBLE) {
			_helpContainer.startAnimation(_helpFadeOutAnimation);
		}
	}
	
	/**
	 * Hide immediately everything on the image comparator
	 */
	void hideEverything() {
		// Runs through the handler, so the hiding happens after the current call returns.
		_handler.post(new Runnable() {

			@Override
			public void run() {
				_selectorsContainer.clearAnimation();
				hideSelectors();
				hideHelp();
				_thumbPreviewPopup.dismiss();
			}
		});
	}


	// prevents the thumbnail preview popup from being shown
	private void disablePopup() {
		_enablePopup = false;
	}

	// allows the thumbnail preview popup again after a short delay
	private void enablePopupDelayed() {
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				_enablePopup = true;
			}
		}, 500);
	}

	// popup management:
	void showPopup(final int position, final List<BitmapWrapper> thumbsWrapper,
			final View target) {
		if (_enablePopup) {

			// Exact class comparison, so a parent that is a subclass of LayoutContainer gets no
			// popup.
			if (getParent().getClass().equals(LayoutContainer.class)) {
				if (position >= 0 && position < thumbsWrapper.size()) {
					
					_handler.post(new Runnable() {
					
					@Override
					public void run() {
						// The index is shown one-based, e.g. position 2 of 7 thumbnails reads "3 /
						// 7".
						_popupIndexTextView.setText(String.valueOf(position + 1) + " / " + thumbsWrapper.size());
						// An unloaded thumbnail leaves the image the popup showed before.
						if (thumbsWrapper.get(position).loaded()) {
							_popupImageView.setImageBitmap(thumbsWrapper.get(position).get());
						}
						_thumbPreviewPopup.show(target);
					}
				});
				}
			}
		}
	}

	//hides the popup after some delay
	void dismissPopup() {
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_thumbPreviewPopup.dismiss();			
			}
		}, 500);

	}

	/**
	 * Returns true for an empty list; every wrapper is checked even after one that is not loaded.
	 */
	private boolean allLoaded(List<BitmapWrapper> wrappers) {
		boolean result = true;
		for (BitmapWrapper wrapper : wrappers) {
			result &= wrapper.loaded();
		}

		return result;

	}

	boolean canFullscreen() {
		return _layoutElementDescription.isFullScreenable();
	}

	void disableSelectorsFadeOutCallback() {
		_handler.removeCallbacks(_hideSelectors);
	}

	/**
	 * Expects a before wrapper to exist already. An in-range index replaces it with a new wrapper
	 * at max size 512, and an out-of-range one is ignored. The new bitmap reaches the view through
	 * onValidBitmap, which keeps the current cursor.
	 */
	void loadBeforeImageAtPosition(int position) {
		if (position >= 0 && position < _layoutElementDescription.getBeforeImages().size()) {
			if (_beforeBitmapWrapper.loaded()) {
				_beforeBitmapWrapper.unload();				
			}
			_beforeBitmapWrapper= new BitmapWrapper(
					getContext(), _layoutElementDescription.getBeforeImages().get(position)
							.getImage().getAbsoluteFilePath(), this);
			_beforeBitmapWrapper.setMaxSize(512);
			_beforeBitmapWrapper.load();
		}
	}
	
	/**
	 * Same replacement as loadBeforeImageAtPosition, for the after side and its image list.
	 */
	void loadAfterImageAtPosition(int position) {
		if (position >= 0 && position < _layoutElementDescription.getAfterImages().size()) {
			if (_afterBitmapWrapper.loaded()) {
				_afterBitmapWrapper.unload();
			}
			_afterBitmapWrapper= new BitmapWrapper(
					getContext(), _layoutElementDescription.getAfterImages().get(position)
							.getImage().getAbsoluteFilePath(), this);
			_afterBitmapWrapper.setMaxSize(512);
			_afterBitmapWrapper.load();
		}
	}

	View getSelectorsContainer() {
		return _selectorsContainer;
	}

	GalleryAbsSpinnerNoInteraction getBeforeGallery() {
		return _beforeThumbsGallery;
	}

	GalleryAbsSpinnerNoInteraction getAfterGallery() {
		return _afterThumbsGallery;
	}

	boolean isSelectorsVisible() {
		return _selectorsContainer.getVisibility() == View.VISIBLE;
	}
	
	@Override
	protected long onComputeMemorySize() {
		// Adds the allocation bytes of every loaded bitmap held here, thumbnails included, to the
		// base class size; a missing or unloaded wrapper adds 0.
		long result = 0;
		for (BitmapWrapper bitmapWrapper : _afterThumbsBitmapWrappers) {
			result += bitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(bitmapWrapper.get()) : 0;
		}
		for (BitmapWrapper bitmapWrapper : _beforeThumbsBitmapWrappers) {
			result += bitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(bitmapWrapper.get()) : 0;
		}
		result+= _beforeBitmapWrapper != null && _beforeBitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(_beforeBitmapWrapper.get()) : 0;
		result+= _afterBitmapWrapper != null && _afterBitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(_afterBitmapWrapper.get()) : 0;
		
		return super.onComputeMemorySize()+result;
	}
}
