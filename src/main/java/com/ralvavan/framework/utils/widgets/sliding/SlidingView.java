package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A ViewGroup holding one content view that slides off one side by scrolling the whole group; when
 * hidden, it is offset by the content's measured size and then made GONE.
 */
public class SlidingView extends ViewGroup {

	public static final boolean DEBUG = false;

	/** the classic animation time **/
	public static final int ANIM_TIME = 250;

	/** location of the reveal position (@link android.view.Gravity **/
	protected int _side = Gravity.RIGHT;

	/** the view containing the translating content **/
	protected View _contentView;

	/** the state of the current view (shown or not) **/
	protected boolean _visible = false;

	/** set to true when the view needs a gone at the end of animation **/
	protected boolean _needsGone = false;

	/** set to true to recompute the gone location **/
	protected boolean _needsFirstScroll = true;

	/** the optional ratio of the content **/
	protected float _sizeX = 0.5f, _sizeY = 1f;

	/** the minimum height and width **/
	protected int _minimumHeight = 0, _minimumWidth = 0;

	/** the optional listener **/
	protected CopyOnWriteArrayList<Listener> _listener = new CopyOnWriteArrayList<SlidingView.Listener>();

	/** the optional user touch listener **/
	protected OnTouchListener _toucheListener;

	protected Scroller _scroller;

	private Paint _debugPaint = new Paint() {
		{
			setColor(Color.RED);
		}
	};;

	/**
	 * Creates a basic sliding view with a scroller and a simple out management.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_scroller = new Scroller(context, null);
		setWillNotDraw(false);
		// Installed through super because setOnTouchListener is overridden to store the caller's
		// listener. This listener closes the view on a tap outside the content and forwards all
		// other events.
		super.setOnTouchListener(new OnTouchListener() {

			boolean _down = false;

			boolean isGestureOnFreeSpace(MotionEvent e) {
				boolean result = false;
				switch (_side) {
				case Gravity.RIGHT:
					// Free space is the part not covered by the content, e.g. width 1000 with
					// _sizeX 0.5 makes x below 500 free.
					result = e.getX() < getMeasuredWidth() - getMeasuredWidth() * _sizeX;
					break;
				case Gravity.LEFT:
					result = e.getX() > getMeasuredWidth() * _sizeX;
					break;
				case Gravity.BOTTOM:
					result = e.getY() < getMeasuredHeight() - getMeasuredHeight() * _sizeY;
					break;
				case Gravity.TOP:
					result = e.getY() > getMeasuredHeight() * _sizeY;
					break;
				}
				return result;
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Only a down and an up both outside the content while shown trigger hide; the
					// down is consumed so the up reaches this listener.
					if (isGestureOnFreeSpace(event) && _visible) {
						_down = true;
						handled = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if ((isGestureOnFreeSpace(event) && _visible) && _down) {
						_down = false;
						hide();
						handled = true;
					}
					break;
				}

				// The caller's listener only sees events this listener did not consume.
				return handled || (_toucheListener != null && _toucheListener.onTouch(v, event));
			}

		});
	}

	public SlidingView(Context context) {
		this(context, null);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Configure a new scroller interpolator for the sliding view.
	 * 
	 * @param interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		// computeScroll reads only the current scroller, so an animation running on the previous
		// one stops.
		_scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * The sliding view is a only children acceptor.
	 * 
	 * @param contentView
	 */
	public void setContentView(View contentView) {
		if (_contentView != null)
			super.removeView(_contentView);
		_contentView = contentView;
		super.addView(contentView);
		// The next measure reapplies the state without animation so the hidden offset uses the new
		// content size.
		_needsFirstScroll = true;
		// Content minimums are copied only while both are still zero; View.getMinimumWidth and
		// getMinimumHeight need API 16.
		if (_minimumWidth == _minimumHeight && _minimumWidth == 0 && Build.VERSION.SDK_INT >= 16) {
			setContentViewMinimumHeight(_contentView.getMinimumHeight());
			setContentViewMinimumWidth(_contentView.getMinimumWidth());
		}
		requestLayout();
	}

	/** Get the bound content view **/
	public View getContentView() {
		return _contentView;
	}

	/** Set the ratio size of the content view **/
	public void setContentSizeRatio(float sizeX, float sizeY) {
		this._sizeX = sizeX;
		this._sizeY = sizeY;
		requestLayout();
	}

	/** Set a specific side for the sliding **/
	public void setSlidingSide(int side) {
		this._side = side;
		// Changing side snaps the view hidden without animation.
		setState(false, false);
		requestLayout();
	}

	/**
	 * Change the state of the sliding view. When animated, the view gets gone visibility (if required) when the animation is done.
	 * 
	 * @param newState
	 * @param withAnimation
	 * @param force
	 *            apply the state even if it is unchanged
	 */
	public void setState(boolean newState, boolean withAnimation, boolean force) {
		if (newState != _visible || force) {
			_visible = newState;
			if (withAnimation) {
				// Stays visible while animating; GONE is applied in computeScroll once a hide
				// finishes.
				super.setVisibility(View.VISIBLE);
				animateScrollTo(computeScrollOffsets());
			} else {
				scrollTo(computeScrollOffsets());
				super.setVisibility(newState ? VISIBLE : GONE);
			}
			setClickable(newState);
			// Listeners are called on every applied change, including forced calls with an
			// unchanged state.
			if (_listener != null)
				for (Listener listener : _listener)
					listener.onSlidingViewStateChanged(_visible);
			// isInLayout exists from API 18; on older versions layout is always requested.
			boolean inLayoutbugfixed = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !isInLayout();
			if (inLayoutbugfixed)
				requestLayout();
		}
	}

	/**
	 * Change the state of the sliding view. When animated, the view gets gone visibility (if required) when the animation is done.
	 * 
	 * @param newState
	 * @param withAnimation
	 */
	public void setState(boolean newState, boolean withAnimation) {
		setState(newState, withAnimation, false);
	}

	/**
	 * Change the state of the sliding view.
	 * 
	 * @param newState
	 *            the new state
	 */
	public void setState(boolean newState) {
		setState(newState, true, false);
	}

	/** Return the apparent state of the sliding view **/
	@Override
	public boolean isShown() {
		// Reports the logical state, true as soon as show starts, not the View visibility chain.
		return _visible;
	}

	/** Toggle the state (visible/gone) for the sliding **/
	public void toggle() {
		setState(!_visible);
	}

	/** Hide the sliding **/
	public void hide() {
		setState(false);
	}

	/** Show the sliding **/
	public void show() {
		setState(true);
	}

	/** return a pair containing the scrollX and scrollY **/
	protected Pair<Integer, Integer> computeScrollOffsets() {
		// Shown gives 0,0. Hidden scrolls by the content size toward its side, e.g. RIGHT with
		// content width 460 gives scrollX -460, pushing it past the right edge.
		int xoffset = 0, yoffset = 0;
		if (!_visible) {
			switch (_side) {
			case Gravity.LEFT:
			case Gravity.START:
				xoffset = _contentView.getMeasuredWidth();
				break;
			case Gravity.RIGHT:
			case Gravity.END:
				xoffset = -_contentView.getMeasuredWidth();
				break;
			case Gravity.TOP:
				yoffset = _contentView.getMeasuredHeight();
				break;
			case Gravity.BOTTOM:
				yoffset = -_contentView.getMeasuredHeight();
				break;
			}
		}
		return new Pair<Integer, Integer>(xoffset, yoffset);
	}

	/** the direct scroll to positon without animation **/
	protected void scrollTo(Pair<Integer, Integer> scroll) {
		scrollTo(scroll.first, scroll.second);
		invalidate();
	}

	/** the animated scroll to position **/
	protected void animateScrollTo(Pair<Integer, Integer> scroll) {
		// Set on every animation; computeScroll only applies GONE when the target state is hidden.
		_needsGone = true;
		// Stopping the running animation first makes the new one start from the current scroll
		// position.
		_scroller.forceFinished(true);
		_scroller.startScroll(getScrollX(), getScrollY(), scroll.first - getScrollX(), scroll.second - getScrollY(), ANIM_TIME);
		invalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			invalidate();
		} else {
			if (_needsGone && !_visible && getVisibility() == VISIBLE) {
				// we can safely remove the view from flow
				super.setVisibility(View.GONE);
				_needsGone = false;
				requestLayout();
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// While GONE and hidden, only GONE gets through, so visibility cannot disagree with the
		// state; show() makes it visible.
		if (getVisibility() != GONE || visibility == GONE || _visible)
			super.setVisibility(visibility);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Content size is a fraction of the offered size minus padding, at least the minimum, e.g.
		// 1000 * 0.5 - 20 - 20 = 460.
		int contentWidth = Math.max((int) (widthSize * _sizeX) - getPaddingLeft() - getPaddingRight(), _minimumWidth);
		int contentHeight = Math.max((int) (heightSize * _sizeY) - getPaddingTop() - getPaddingBottom(), _minimumHeight);

		// A content view must be set before measuring.
		_contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, widthMode), MeasureSpec.makeMeasureSpec(contentHeight, heightMode));

		// The first measure after a content change applies the current state, since the scroll
		// offset needs the measured content size.
		if (_needsFirstScroll) {
			_needsFirstScroll = false;
			setState(_visible, false, true);
		}

		int finalWidth = widthSize;
		int finalHeight = heightSize;

		// WRAP_CONTENT takes the content size plus padding; otherwise the view fills the offered
		// size.
		if (getLayoutParams().width == LayoutParams.WRAP_CONTENT)
			finalWidth = _contentView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT)
			finalHeight = _contentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();

		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (_contentView != null) {
			int contentWidth = Math.max((int) ((r - l) * _sizeX) - getPaddingLeft() - getPaddingRight(), _minimumWidth);
			int contentHeight = Math.max((int) ((b - t) * _sizeY) - getPaddingTop() - getPaddingBottom(), _minimumHeight);
			// Reapplied on each layout so the offset follows the current content size.
			scrollTo(computeScrollOffsets());
			int xOffset = 0;
			int yOffset = 0;
			switch (_side) {
			case Gravity.LEFT:
			case Gravity.START:
				break;
			case Gravity.RIGHT:
			case Gravity.END:
				// RIGHT and END anchor the content to the right edge, e.g. width 1000 and content
				// 460 give offset 540.
				xOffset = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
				break;
			case Gravity.TOP:
				break;
			case Gravity.BOTTOM:
				yOffset = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - contentHeight;
				break;
				// other gravities keep no offset
			}
			_contentView.layout(getPaddingLeft() + xOffset, getPaddingTop() + yOffset, getPaddingLeft() + contentWidth + xOffset, getPaddingTop() + contentHeight + yOffset);
		}
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	@Deprecated
	public void addView(View child) {
		if (_contentView != null)
			throw new UnsupportedOperationException("This view already have a bound child");
		setContentView(child);
	}

	@Override
	@Deprecated
	public void removeView(View view) {
		// Only the bound content can be removed, which unbinds it.
		if (view != _contentView)
			throw new UnsupportedOperationException("No child bound");
		super.removeView(_contentView);
		_contentView = null;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		_toucheListener = l;
	}

	/** Get the minimum width a content view could get **/
	public int getContentViewMinimumWidth() {
		return _minimumWidth;
	}

	/** Set the minimum width a content view could have **/
	public void setContentViewMinimumWidth(int minimumWidth) {
		// No layout is requested here; the value applies on the next measure.
		this._minimumWidth = minimumWidth;
	}

	/** Get the minimum height a content view could get **/
	public int getContentViewMinimumHeight() {
		return _minimumHeight;
	}

	/** Set the minimum height a content view could have **/
	public void setContentViewMinimumHeight(int minimumHeight) {
		this._minimumHeight = minimumHeight;
	}

	/**
	 * interface used to listen to state changing
	 * 
	 */
	public static interface Listener {
		void onSlidingViewStateChanged(boolean visibility);
	}

	/**
	 * Add a listener to this sliding view.
	 * 
	 * @param listener
	 *            a non null listener to add
	 */
	public void addStateChangedListener(Listener listener) {
		// Null is ignored; the same listener added twice is notified twice.
		if (listener != null) {
			_listener.add(listener);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
