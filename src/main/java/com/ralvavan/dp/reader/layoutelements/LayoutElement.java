package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.visitor.LESubLayoutVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * View side of one element of a page. Its frame is the description's rect times the parent scale;
 * the page container drives its life-cycle (preload, load, start, pause, unload, destroy). Tap
 * actions and generic actions go through performOnAveAction(s): a generic action is executed by the
 * element of the same container whose id is the action's content id, with this element as sender;
 * every other action goes to the action listener.
 */
public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements
		Animation.AnimationListener {

	protected T _layoutElementDescription;
	protected Handler _handler;
	/** Scale from page to view coordinates. */
	protected double _parentScale = 1;
	/** Frame in the parent container, in pixels. */
	protected Constants.Rect _bounds = new Constants.Rect();
	protected LayoutContainer _parentLayoutContainer;
	protected boolean _inFullscreen = false;
	protected AveActionListener _onActionListener;

	private int _remainingTapExecutions = Integer.MAX_VALUE;
	private boolean _preloaded = false;

	public LayoutElement(Context context) {
		super(context);
		_handler = SafeHandler.getInstance().createHandler();
	}

	public T getLayoutElementDescription() {
		return _layoutElementDescription;
	}

	@SuppressWarnings("unchecked")
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
		_layoutElementDescription = (T) layoutElementDescription;
		computeBounds();
	}

	/** Bounds = the description's rect times the parent scale. */
	private void computeBounds() {
		if (_layoutElementDescription != null && _layoutElementDescription.getRect() != null) {
			Constants.Rect r = _layoutElementDescription.getRect();
			_bounds = new Constants.Rect(r.origin.x * _parentScale, r.origin.y * _parentScale, r.size.width
					* _parentScale, r.size.height * _parentScale);
		}
	}

	/*
	 * Life-cycle
	 */

	public abstract void onPreload();

	public abstract void onLoad();

	public abstract void onStart();

	public abstract void onPause();

	public abstract void onUnload();

	public abstract void onDestroy();

	public abstract LayoutElementEventWellListener<?> getEventWellListener();

	public void onActivityPause() {
	}

	public void onActivityResume() {
	}

	public void preload() {
		if (!_preloaded) {
			_preloaded = true;
			onPreload();
		}
	}

	/**
	 * Runs the whole start of the element at once, for hosts without a page container (side
	 * toolbar, fullscreen).
	 */
	public void loadManually() {
		preload();
		onLoad();
		onStart();
	}

	public void destroy() {
		onPause();
		onUnload();
		onDestroy();
		_preloaded = false;
	}

	/*
	 * Geometry
	 */

	public void setFactorScale(double factorScale) {
		_parentScale = factorScale;
		computeBounds();
		updateBounds();
	}

	public double getParentScale() {
		return _parentScale;
	}

	public Constants.Rect getBounds() {
		return _bounds;
	}

	/**
	 * Applies getBounds() to the view; in fullscreen the host decides the frame.
	 */
	public void updateBounds() {
		if (_inFullscreen || _bounds == null) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.ceil(_bounds.size.width),
				(int) Math.ceil(_bounds.size.height), Gravity.LEFT | Gravity.TOP);
		params.leftMargin = (int) _bounds.origin.x;
		params.topMargin = (int) _bounds.origin.y;
		setLayoutParams(params);
	}

	public Constants.Rect getRectInScreenPhone() {
		int[] pos = new int[2];
		getLocationOnScreen(pos);
		return new Constants.Rect(pos[0], pos[1], getWidth(), getHeight());
	}

	public LayoutContainer getLayoutContainerParent() {
		if (_parentLayoutContainer == null) {
			ViewParent parent = getParent();
			while (parent != null && !(parent instanceof LayoutContainer)) {
				parent = parent.getParent();
			}
			_parentLayoutContainer = (LayoutContainer) parent;
		}
		return _parentLayoutContainer;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getLayoutContainerParent();
	}

	/*
	 * State
	 */

	public void setLoadContentState(Status.LoadState state) {
		if (_layoutElementDescription != null && _layoutElementDescription.getStatus() != null) {
			_layoutElementDescription.getStatus().setLoadState(state);
			if (state == Status.LoadState.Loaded) {
				_layoutElementDescription.getStatus().setMemorySize(onComputeMemorySize());
			}
		}
	}

	/**
	 * @return the bytes held by the element's content
	 */
	protected long onComputeMemorySize() {
		return 0;
	}

	public LayoutElementState saveInstanceState() {
		return null;
	}

	public void restoreInstanceState(LayoutElementState state) {
	}

	public boolean isBlockGesture() {
		return false;
	}

	/*
	 * Actions
	 */

	public void setOnActionListener(AveActionListener listener) {
		_onActionListener = listener;
	}

	public List<AveActionDescription> getOnTapActions() {
		List<AveActionDescription> tapActions = new ArrayList<AveActionDescription>();
		if (_layoutElementDescription != null && _layoutElementDescription.getActions() != null) {
			for (AveActionDescription action : _layoutElementDescription.getActions()) {
				if (action.getTriggerType() == AveActionDescription.TriggerType.Click) {
					tapActions.add(action);
				}
			}
		}
		return tapActions;
	}

	public int getNumberOfTimesOnTapActionsShouldBeExecuted() {
		return _remainingTapExecutions;
	}

	public void onTapActionExecuted() {
		if (_remainingTapExecutions != Integer.MAX_VALUE) {
			_remainingTapExecutions--;
		}
	}

	public void performOnAveActions(List<AveActionDescription> actions) {
		for (AveActionDescription action : actions) {
			performOnAveAction(action);
		}
	}

	public void performOnAveAction(AveActionDescription action) {
		if (action instanceof AveGenAction) {
			LayoutElement<?> target = findLayoutElement(action.getContentId());
			if (target instanceof IGenActionExecutor) {
				((IGenActionExecutor<?>) target).executeGenAction(this, (AveGenAction) action);
				return;
			}
		}
		if (_onActionListener != null) {
			_onActionListener.onAveActionHappened(this, action);
		}
	}

	private LayoutElement<?> findLayoutElement(String id) {
		if (id == null) {
			return null;
		}
		if (_layoutElementDescription != null && id.equals(_layoutElementDescription.getID())) {
			return this;
		}
		LayoutContainer container = getLayoutContainerParent();
		return container != null && container.getChildrenCollection() != null ? container.getChildrenCollection()
				.get(id) : null;
	}

	/*
	 * Fullscreen
	 */

	public void setInFullscreen(boolean inFullscreen) {
		_inFullscreen = inFullscreen;
	}

	public void startFullscreen() {
		toggleFullscreenWithAnimation();
	}

	/**
	 * Inside the page: asks the reader to show this element fullscreen. In the fullscreen activity:
	 * closes it, which hands the state back.
	 */
	public void toggleFullscreenWithAnimation() {
		if (_inFullscreen) {
			if (getContext() instanceof FullscreenLEActivity) {
				((Activity) getContext()).finish();
			}
		} else {
			DispatchListenersManager.getInstance().perform(
					new DispatchEvent<FullscreenLEActivity.FullscreenLEActivityRequestListener>(
							FullscreenLEActivity.FullscreenLEActivityRequestListener.class) {
						@Override
						public void dispatch(FullscreenLEActivity.FullscreenLEActivityRequestListener listener) {
							listener.onFullscreenActivityRequest(LayoutElement.this);
						}
					});
		}
	}

	/*
	 * Drawing
	 */

	public Bitmap getSelfBitmap(Bitmap reuse) {
		return getSelfBitmap(reuse, Math.max(getWidth(), getHeight()));
	}

	/**
	 * Draws the element into a bitmap no larger than maxSize on its longest side, reusing the given
	 * one when it has the right size.
	 */
	public Bitmap getSelfBitmap(Bitmap reuse, int maxSize) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return reuse;
		}
		float scale = Math.min(1f, maxSize / (float) Math.max(w, h));
		int bw = Math.max(1, (int) (w * scale));
		int bh = Math.max(1, (int) (h * scale));
		Bitmap bitmap = reuse;
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != bw || bitmap.getHeight() != bh
				|| !bitmap.isMutable()) {
			bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		} else {
			bitmap.eraseColor(0);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(scale, scale);
		draw(canvas);
		return bitmap;
	}

	/*
	 * Visitors
	 */

	public void accept(LayoutElementMediaVisitor visitor) {
		if (this instanceof LayoutElementMedia) {
			visitor.visit((LayoutElementMedia<?>) this);
		}
	}

	public void accept(LESubLayoutVisitor visitor) {
		if (this instanceof LESubLayout) {
			visitor.visit((LESubLayout) this);
		}
	}

	/*
	 * Animation.AnimationListener
	 */

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
