/*
 * Lays out one child per adapter item in a single row and scrolls that row so an item's centre
 * sits at the view's centre. dispatchTouchEvent refuses every real touch, so gestures arrive only
 * through simulateTouchEvent. A drag moves the scroll directly. A release either starts an
 * OverScroller fling or, for a tap, a short scroll to the tapped item. computeScroll advances the
 * scroller each frame and calls settle when it stops, and settle either snaps to the nearest item
 * or validates it. Every scroll change passes through onScrollChanged, which reselects the centred
 * item, and dispatchDraw gives each child's distance from the centre to the optional animation.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.OverScroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of the adapter's items in which the item at the centre is the selected one.
 * Real touches don't reach it: its owner hands it the gestures it wants through
 * {@link #simulateTouchEvent(MotionEvent)}. A drag or fling scrolls the strip, which then settles
 * with an item centred. Listeners learn of each newly centred item (onItemSelected) and of the
 * item chosen (onItemValidated): once it settles, or, when the gallery waits for confirmation,
 * when the centred item is tapped.
 */
public class GalleryAbsSpinnerNoInteraction extends AdapterView<SpinnerAdapter> {

	public interface OnItemSelectedListener extends AdapterView.OnItemSelectedListener {
		void onItemValidated(int position);
	}

	private SpinnerAdapter _adapter;
	/**
	 * Any change or invalidation of the adapter's data throws away and recreates all children.
	 */
	private final DataSetObserver _observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};
	/**
	 * Listeners are called in the order they were added, and adding the same one twice calls it
	 * twice.
	 */
	private final List<OnItemSelectedListener> _listeners = new ArrayList<OnItemSelectedListener>();
	private final OverScroller _scroller;
	private final int _touchSlop;

	private int _spacing;
	private int _gravity = Gravity.CENTER_VERTICAL;
	private boolean _centerItemSelected = true;
	/**
	 * Multiplies the release velocity. For example, 0.5 turns a 2000 px/s release into a 1000 px/s
	 * fling.
	 */
	private float _decelerationCoefficient = 1f;
	private boolean _waitForConfirmation;
	private ZoomCenterGalleryAnimation _animation;

	/**
	 * Child index and adapter position are the same, because rebuild adds the items in order.
	 */
	private int _selectedPosition = INVALID_POSITION;
	/**
	 * _downX is used only for the slop test; _lastX is the previous event's x, so each move
	 * scrolls by its own step.
	 */
	private float _lastX, _downX;
	/**
	 * Also stops onLayout from snapping the row back while a finger is moving it.
	 */
	private boolean _dragging;
	private VelocityTracker _velocityTracker;

	public GalleryAbsSpinnerNoInteraction(Context context) {
		super(context);
		_scroller = new OverScroller(context);
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setSpacing(int spacing) {
		_spacing = spacing;
		requestLayout();
	}

	public void setGravity(int gravity) {
		_gravity = gravity;
		requestLayout();
	}

	/**
	 * Whether the centred item is the selected one (else the selection moves only through
	 * setSelection).
	 */
	public void setCenterItemSelected(boolean centerItemSelected) {
		_centerItemSelected = centerItemSelected;
	}

	/**
	 * @param coefficient share of a fling's velocity that the strip keeps
	 */
	public void setVelocityDecelerationCoeficiant(float coefficient) {
		_decelerationCoefficient = coefficient;
	}

	public void setWaitForConfirmation(boolean waitForConfirmation) {
		_waitForConfirmation = waitForConfirmation;
	}

	public void addItemSelectedListener(OnItemSelectedListener listener) {
		_listeners.add(listener);
	}

	public void setAnimationClass(Class<? extends ZoomCenterGalleryAnimation> animationClass) {
		try {
			// newInstance needs a public no-argument constructor; any failure is rethrown as
			// IllegalArgumentException, and null removes the effect.
			_animation = animationClass == null ? null : animationClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create " + animationClass, e);
		}
		invalidate();
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return _adapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Detaches from the old adapter so its later changes no longer rebuild this gallery.
		if (_adapter != null)
			_adapter.unregisterDataSetObserver(_observer);
		_adapter = adapter;
		if (_adapter != null)
			_adapter.registerDataSetObserver(_observer);
		// INVALID_POSITION is -1, so rebuild's clamp gives max(0, min(-1, count - 1)) = 0 when the
		// new adapter has items.
		_selectedPosition = INVALID_POSITION;
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return _selectedPosition == INVALID_POSITION ? null : getChildAt(_selectedPosition);
	}

	@Override
	public int getSelectedItemPosition() {
		return _selectedPosition;
	}

	/**
	 * Centres the item at once and selects it; listeners get onItemSelected, not onItemValidated.
	 */
	@Override
	public void setSelection(int position) {
		// Out-of-range positions are ignored without notice.
		if (position < 0 || position >= getChildCount())
			return;
		// Stops any running fling so that computeScroll does not carry the row away from the new
		// position.
		_scroller.forceFinished(true);
		// Before the first layout the width is 0 and the scroll is skipped; onLayout later centres
		// _selectedPosition.
		if (getWidth() > 0)
			scrollTo(centeredScroll(position), 0);
		// When centre selection is on, scrollTo has usually already selected this item through
		// onScrollChanged, and select then does nothing.
		select(position);
	}

	/** One child per item; the thumbnails of a gallery are few. */
	private void rebuild() {
		removeAllViewsInLayout();
		int count = _adapter == null ? 0 : _adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A null convertView is passed, so every rebuild creates fresh views.
			View child = _adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Adds without a layout request per child; the single requestLayout below covers them
			// all.
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		// The first item is selected from the start, without telling the listeners.
		_selectedPosition = count == 0 ? INVALID_POSITION : Math.max(0, Math.min(_selectedPosition, count - 1));
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height left for the children inside the padding.
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A child with no set width may be at most as wide as the inner height. A set height
			// is capped at the inner height: with 200 available, 300 becomes exactly 200.
			// MATCH_PARENT fills exactly, and any other height is at most the inner height.
			child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST),
					params.height >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(params.height, height), MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children sit side by side, each followed by _spacing, so the row runs past the view's
		// width and scrolling reveals the rest.
		int left = getPaddingLeft();
		int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = getPaddingTop();
			// Only the vertical part of the gravity counts; anything other than centre or bottom
			// keeps the child at the top padding.
			int vertical = _gravity & Gravity.VERTICAL_GRAVITY_MASK;
			if (vertical == Gravity.CENTER_VERTICAL)
				top += (innerHeight - child.getMeasuredHeight()) / 2;
			else if (vertical == Gravity.BOTTOM)
				top += innerHeight - child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + _spacing;
		}
		// Recentres after layout only when nothing is moving, so layout passes during a fling or
		// drag don't make the row jump.
		if (getChildCount() > 0 && _scroller.isFinished() && !_dragging)
			scrollTo(centeredScroll(_selectedPosition), 0);
	}

	/** Scroll that puts the item's centre at the gallery's centre. */
	private int centeredScroll(int position) {
		View child = getChildAt(position);
		// Example: a child spanning 300 to 500 in a 400-wide view gives 400 - 200 = 200. The first
		// item (0 to 100) gives -150, so the scroll can go negative.
		return (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
	}

	/** Item whose centre is nearest to the gallery's centre. */
	private int centeredPosition() {
		// Centre of the view in content coordinates, the same space as child left and right.
		int center = getScrollX() + getWidth() / 2;
		int best = INVALID_POSITION, bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
			// The strict comparison makes a tie go to the lower index.
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	private void select(int position) {
		// Skips repeats, so onItemSelected fires once per change of item and not on every scroll
		// step.
		if (position == INVALID_POSITION || position == _selectedPosition)
			return;
		_selectedPosition = position;
		for (OnItemSelectedListener listener : _listeners)
			listener.onItemSelected(this, getChildAt(position), position, _adapter.getItemId(position));
	}

	private void validate(int position) {
		for (OnItemSelectedListener listener : _listeners)
			listener.onItemValidated(position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Swallows every real touch before the children or onTouchEvent see it.
		return false;
	}

	/**
	 * Hands the gallery a gesture: drags scroll it, flings throw it, a tap centres the item under
	 * it.
	 *
	 * @return whether the gallery used the event
	 */
	public boolean simulateTouchEvent(MotionEvent event) {
		// An empty gallery declines the event; the scroll helpers below need at least one child.
		if (getChildCount() == 0)
			return false;
		// Created on a gesture's first event and released in endGesture.
		if (_velocityTracker == null)
			_velocityTracker = VelocityTracker.obtain();
		_velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			_scroller.forceFinished(true);
			_downX = _lastX = event.getX();
			_dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Slop is measured from the down point; once past it, the drag lasts until up or
			// cancel.
			if (!_dragging && Math.abs(event.getX() - _downX) > _touchSlop)
				_dragging = true;
			if (_dragging) {
				// The scroll moves opposite to the finger: lastX 100 and x 130 give scroll - 30.
				// The clamp keeps the centre between the first and last item.
				scrollTo(clampScroll(getScrollX() + (int) (_lastX - event.getX())), 0);
				_lastX = event.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (_dragging) {
				_velocityTracker.computeCurrentVelocity(1000);
				// The sign is flipped because scrolling runs against the finger. Example: a finger
				// moving right at 1500 px/s with a coefficient of 0.5 gives -750.
				int velocity = (int) (-_velocityTracker.getXVelocity() * _decelerationCoefficient);
				// The fling's bounds are the centred scrolls of the first and last items; where it
				// stops need not be centred, and settle snaps it afterwards.
				_scroller.fling(getScrollX(), 0, velocity, 0, centeredScroll(0), centeredScroll(getChildCount() - 1), 0, 0);
				invalidate();
			} else {
				// An up without a drag counts as a tap.
				tapAt(event.getX());
			}
			endGesture();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endGesture();
			// A cancel never flings; it snaps straight to the nearest item.
			settle();
			return true;
		}
		// Other actions, such as extra pointers, still reach the velocity tracker but report
		// false.
		return false;
	}

	private void endGesture() {
		_dragging = false;
		if (_velocityTracker != null)
			_velocityTracker.recycle();
		_velocityTracker = null;
	}

	private void tapAt(float x) {
		int contentX = (int) x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each item's hit range includes the gap after it, so a tap in the spacing counts for
			// the item on its left; taps outside the row hit nothing.
			if (contentX >= child.getLeft() && contentX < child.getRight() + _spacing) {
				// Checked before scrolling, so only a tap on the item already selected counts as
				// confirming it.
				boolean centred = i == _selectedPosition;
				_scroller.startScroll(getScrollX(), 0, centeredScroll(i) - getScrollX(), 0);
				invalidate();
				// Validates at once, without waiting for the scroll to end; without confirmation,
				// validation comes from settle when the scroll finishes.
				if (centred && _waitForConfirmation)
					validate(i);
				return;
			}
		}
	}

	private int clampScroll(int scroll) {
		// Example: with bounds -150 and 850, a requested 1000 becomes 850.
		return Math.max(centeredScroll(0), Math.min(centeredScroll(getChildCount() - 1), scroll));
	}

	/** Ends a move on the nearest item, which is then chosen unless a confirmation is awaited. */
	private void settle() {
		int position = centeredPosition();
		if (position == INVALID_POSITION)
			return;
		int target = centeredScroll(position);
		// The first settle after a fling that stops off-centre starts a snap. When that snap ends,
		// computeScroll calls settle again, now with target equal to the scroll, and it validates.
		if (target != getScrollX()) {
			_scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
			invalidate();
			return;
		}
		// Validation here needs both no awaited confirmation and centre selection.
		if (!_waitForConfirmation && _centerItemSelected)
			validate(position);
	}

	@Override
	public void computeScroll() {
		// Returns true while the scroller still has an offset to apply; invalidate asks for the
		// next frame, and the finishing step hands over to settle.
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), 0);
			invalidate();
			if (_scroller.isFinished())
				settle();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs on every scroll step, including mid-drag, so listeners hear about each item passing
		// the centre.
		if (_centerItemSelected)
			select(centeredPosition());
		invalidate();
	}

	@Override
	protected void dispatchDraw(android.graphics.Canvas canvas) {
		if (_animation != null) {
			int center = getScrollX() + getWidth() / 2;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Distance in item slots. Example: child centre 700, view centre 400, width 200
				// and spacing 100 give 1.0. Math.max stops a zero-width child from dividing by
				// zero.
				float distance = ((child.getLeft() + child.getRight()) / 2f - center) / Math.max(1, child.getWidth() + _spacing);
				_animation.apply(child, distance);
			}
		}
		// Transforms are set before the children are drawn, so this same frame shows them.
		super.dispatchDraw(canvas);
	}
}
