package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling row (or column) of cells of equal size: the cell size along the scroll is a ratio of
 * the pager's own size, the cells fill its other side. Only the cells in sight are children; the
 * others are recycled. A drag scrolls the pager, a fling throws it; with snapping it always stops
 * on a cell, with centering a cell stops in the middle (else at the start).
 * <p>
 * Scroll values handed out (offsets, minimum scroll) are in the view's own scroll coordinates:
 * a cell's start on screen is {@code getScrollOffsetFromPosition(p) - offset - getMeasuredMinimumScroll()},
 * plus the width for a right-to-left horizontal pager.
 */
public class DirectionalPager extends ViewGroup {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	public interface OnScrollChangeListener {
		/**
		 * @param currentPosition the cell in place (centred, or at the start)
		 * @param offset the scroll, from the minimum scroll
		 */
		void onScrollChanged(int currentPosition, int offset, DirectionalPager pager);
	}

	/** Where the cells come from. */
	interface CellSource {
		int getCellCount();

		View getCellView(int position, View convertView, ViewGroup parent);
	}

	private static final int SNAP_DURATION = 300;

	protected Orientation _orientation = Orientation.HORIZONTAL;
	protected boolean _reversed;
	protected float _cellRatio = 1f;
	protected int _cellSpacing;
	protected boolean _snap;
	protected boolean _centering;
	protected boolean _overscrollStart, _overscrollEnd;
	protected boolean _scrollable = true;
	protected int _maxVelocity;
	protected OnScrollChangeListener _onScrollChangeListener;
	CellSource _source;

	private final SparseArray<View> _cells = new SparseArray<View>();
	private final List<View> _recycled = new ArrayList<View>();
	private final OverScroller _scroller;
	private final int _touchSlop;
	private VelocityTracker _velocityTracker;
	private float _downMain, _downCross, _lastMain;
	private boolean _dragging;
	private int _cellSize;
	private int _pendingPosition = -1;

	public DirectionalPager(Context context) {
		this(context, null);
	}

	public DirectionalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		_scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		_touchSlop = configuration.getScaledTouchSlop();
		_maxVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	// ---------------------------------------------------------------------------------------------
	// Settings
	// ---------------------------------------------------------------------------------------------

	/**
	 * @param reversed whether the cells run from the far end (right or bottom); a right-to-left
	 *            horizontal pager turns it over again
	 */
	public void setOrientation(Orientation orientation, boolean reversed) {
		_orientation = orientation;
		_reversed = reversed;
		// Back to the first cell once laid out the new way.
		scrollTo(0, 0);
		_pendingPosition = 0;
		requestLayout();
	}

	/**
	 * @param cellRatio size of a cell along the scroll, as a share of the pager's size
	 */
	public void setCellRatio(float cellRatio) {
		if (cellRatio == _cellRatio)
			return;
		_cellRatio = cellRatio;
		requestLayout();
	}

	public void setCellSpacing(int cellSpacing) {
		if (cellSpacing == _cellSpacing)
			return;
		_cellSpacing = cellSpacing;
		requestLayout();
	}

	public void enableSnap(boolean snap) {
		_snap = snap;
	}

	public void enableCentering(boolean centering) {
		if (centering == _centering)
			return;
		_centering = centering;
		requestLayout();
	}

	/**
	 * Whether a drag may pull the cells past the first (start) or the last (end) one; they come
	 * back when released.
	 */
	public void enableOverscroll(boolean start, boolean end) {
		_overscrollStart = start;
		_overscrollEnd = end;
	}

	/**
	 * @param velocity highest fling speed, in pixels per second
	 */
	public void setVelocity(int velocity) {
		_maxVelocity = velocity;
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		_onScrollChangeListener = listener;
	}

	// ---------------------------------------------------------------------------------------------
	// Geometry. The "logical" scroll grows towards the last cell whatever the direction.
	// ---------------------------------------------------------------------------------------------

	protected boolean isHorizontal() {
		return _orientation == Orientation.HORIZONTAL;
	}

	protected boolean isReversed() {
		return _reversed ^ (isHorizontal() && LayoutDirectionCompat.resolveLayoutDirection(this, null) == LayoutDirectionCompat.Directions.RTL);
	}

	private int getExtent() {
		return isHorizontal() ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int getStep() {
		return _cellSize + _cellSpacing;
	}

	int getCellCount() {
		return _source == null ? 0 : _source.getCellCount();
	}

	View getShownCell(int position) {
		return _cells.get(position);
	}

	public int getMeasuredCellSize() {
		return _cellSize;
	}

	public int getMeasuredMinimumScroll() {
		int min = _centering ? -(getExtent() - _cellSize) / 2 : 0;
		return isReversed() ? -getMaximumLogicalScroll(min) : min;
	}

	private int getMinimumLogicalScroll() {
		return _centering ? -(getExtent() - _cellSize) / 2 : 0;
	}

	private int getMaximumLogicalScroll(int min) {
		int count = getCellCount();
		int max = _centering ? (count - 1) * getStep() - (getExtent() - _cellSize) / 2 : count * getStep() - _cellSpacing - getExtent();
		return Math.max(min, max);
	}

	private int clampScroll(int scroll) {
		int min = getMinimumLogicalScroll();
		return Math.max(min, Math.min(getMaximumLogicalScroll(min), scroll));
	}

	private int getLogicalScroll() {
		int scroll = isHorizontal() ? getScrollX() : getScrollY();
		return isReversed() ? -scroll : scroll;
	}

	private void setLogicalScroll(int scroll) {
		int actual = isReversed() ? -scroll : scroll;
		if (isHorizontal())
			scrollTo(actual, 0);
		else
			scrollTo(0, actual);
	}

	private int getPositionScroll(int position) {
		return clampScroll(position * getStep() + getMinimumLogicalScroll());
	}

	/**
	 * Start of the cell along the scroll, in the scroll coordinates of the view (see the class
	 * comment).
	 */
	public int getScrollOffsetFromPosition(int position) {
		return isReversed() ? -position * getStep() - _cellSize : position * getStep();
	}

	/**
	 * The cell in place: centred with centering, else nearest to the start.
	 */
	public int getCurrentPosition() {
		int count = getCellCount();
		if (count == 0 || getStep() <= 0)
			return 0;
		int position = Math.round((float) (getLogicalScroll() - getMinimumLogicalScroll()) / getStep());
		return Math.max(0, Math.min(count - 1, position));
	}

	public int getFirstVisiblePosition() {
		if (getStep() <= 0)
			return 0;
		return Math.max(0, (int) Math.floor((double) getLogicalScroll() / getStep()));
	}

	public int getLastVisiblePosition() {
		if (getStep() <= 0)
			return -1;
		return Math.min(getCellCount() - 1, (int) Math.floor((double) (getLogicalScroll() + getExtent() - 1) / getStep()));
	}

	// ---------------------------------------------------------------------------------------------
	// Scrolling
	// ---------------------------------------------------------------------------------------------

	public void scrollToPosition(int position) {
		_scroller.forceFinished(true);
		if (_cellSize <= 0) {
			// Applied once the pager knows its size.
			_pendingPosition = position;
			return;
		}
		_pendingPosition = -1;
		setLogicalScroll(getPositionScroll(position));
	}

	public void smoothScrollToPosition(int position) {
		if (_cellSize <= 0) {
			scrollToPosition(position);
			return;
		}
		_scroller.forceFinished(true);
		_pendingPosition = -1;
		int from = getLogicalScroll();
		_scroller.startScroll(from, 0, getPositionScroll(position) - from, 0, SNAP_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {
			setLogicalScroll(_scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		populate();
		if (_onScrollChangeListener != null)
			_onScrollChangeListener.onScrollChanged(getCurrentPosition(), (isHorizontal() ? l : t) - getMeasuredMinimumScroll(), this);
	}

	// ---------------------------------------------------------------------------------------------
	// Cells
	// ---------------------------------------------------------------------------------------------

	/**
	 * Binds the shown cells again (the source changed) and adds or drops cells as needed.
	 */
	void refresh() {
		int count = getCellCount();
		for (int i = _cells.size() - 1; i >= 0; i--) {
			int position = _cells.keyAt(i);
			View cell = _cells.valueAt(i);
			View bound = position < count ? _source.getCellView(position, cell, this) : null;
			if (bound == cell)
				continue;
			removeViewInLayout(cell);
			_cells.removeAt(i);
			_recycled.add(cell);
			if (bound != null)
				addCell(position, bound);
		}
		populate();
	}

	/**
	 * Drops every cell and goes back to the first one.
	 */
	void reset() {
		for (int i = 0; i < _cells.size(); i++) {
			removeViewInLayout(_cells.valueAt(i));
			_recycled.add(_cells.valueAt(i));
		}
		_cells.clear();
		scrollToPosition(0);
		populate();
	}

	private void populate() {
		int count = getCellCount();
		if (_cellSize <= 0 || getExtent() <= 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();
		for (int i = _cells.size() - 1; i >= 0; i--) {
			int position = _cells.keyAt(i);
			if (position < first || position > last || position >= count) {
				View cell = _cells.valueAt(i);
				_cells.removeAt(i);
				removeViewInLayout(cell);
				_recycled.add(cell);
			}
		}
		for (int position = first; position <= last; position++) {
			if (_cells.get(position) == null) {
				View convertView = _recycled.isEmpty() ? null : _recycled.remove(_recycled.size() - 1);
				View cell = _source.getCellView(position, convertView, this);
				if (convertView != null && cell != convertView)
					_recycled.add(convertView);
				addCell(position, cell);
			}
		}
		invalidate();
	}

	private void addCell(int position, View cell) {
		ViewGroup.LayoutParams params = cell.getLayoutParams();
		addViewInLayout(cell, -1, params != null ? params : generateDefaultLayoutParams(), true);
		_cells.put(position, cell);
		measureCell(cell);
		layoutCell(cell, position);
	}

	private void measureCell(View cell) {
		int cross = isHorizontal() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
		int along = MeasureSpec.makeMeasureSpec(_cellSize, MeasureSpec.EXACTLY);
		int across = MeasureSpec.makeMeasureSpec(Math.max(0, cross), MeasureSpec.EXACTLY);
		if (isHorizontal())
			cell.measure(along, across);
		else
			cell.measure(across, along);
	}

	private void layoutCell(View cell, int position) {
		int start = isReversed() ? getExtent() - _cellSize - position * getStep() : position * getStep();
		if (isHorizontal()) {
			start += getPaddingLeft();
			cell.layout(start, getPaddingTop(), start + _cellSize, getPaddingTop() + cell.getMeasuredHeight());
		} else {
			start += getPaddingTop();
			cell.layout(getPaddingLeft(), start, getPaddingLeft() + cell.getMeasuredWidth(), start + _cellSize);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int extent = isHorizontal() ? width - getPaddingLeft() - getPaddingRight() : height - getPaddingTop() - getPaddingBottom();
		_cellSize = Math.max(1, (int) (extent * _cellRatio));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < _cells.size(); i++) {
			measureCell(_cells.valueAt(i));
			layoutCell(_cells.valueAt(i), _cells.keyAt(i));
		}
		if (_pendingPosition >= 0) {
			int position = _pendingPosition;
			_pendingPosition = -1;
			setLogicalScroll(getPositionScroll(position));
		} else if (!_dragging && _scroller.isFinished()) {
			setLogicalScroll(clampScroll(getLogicalScroll()));
		}
		populate();
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return isHorizontal() ? getScrollRange() : super.computeHorizontalScrollRange();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return isHorizontal() ? getScrollRangeOffset() : super.computeHorizontalScrollOffset();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return isHorizontal() ? super.computeVerticalScrollRange() : getScrollRange();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return isHorizontal() ? super.computeVerticalScrollOffset() : getScrollRangeOffset();
	}

	private int getScrollRange() {
		int min = getMinimumLogicalScroll();
		return getMaximumLogicalScroll(min) - min + getExtent();
	}

	private int getScrollRangeOffset() {
		int min = getMinimumLogicalScroll();
		int offset = getLogicalScroll() - min;
		return isReversed() ? getMaximumLogicalScroll(min) - min - offset : offset;
	}

	// ---------------------------------------------------------------------------------------------
	// Touch
	// ---------------------------------------------------------------------------------------------

	private float along(MotionEvent event) {
		return isHorizontal() ? event.getX() : event.getY();
	}

	private float across(MotionEvent event) {
		return isHorizontal() ? event.getY() : event.getX();
	}

	private void track(MotionEvent event) {
		if (_velocityTracker == null)
			_velocityTracker = VelocityTracker.obtain();
		_velocityTracker.addMovement(event);
	}

	/** Starts a drag once the finger moved along the scroll more than across it. */
	private boolean checkDragStart(MotionEvent event) {
		float moved = Math.abs(along(event) - _downMain);
		if (!_dragging && moved > _touchSlop && moved > Math.abs(across(event) - _downCross)) {
			_dragging = true;
			_lastMain = along(event);
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
		return _dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!_scrollable)
			return false;
		track(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			_downMain = _lastMain = along(event);
			_downCross = across(event);
			// A touch on moving cells stops them and belongs to the pager.
			_dragging = !_scroller.isFinished();
			_scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return _dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_scrollable)
			return false;
		track(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			_downMain = _lastMain = along(event);
			_downCross = across(event);
			_scroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDragStart(event)) {
				int delta = (int) (_lastMain - along(event));
				_lastMain -= delta;
				drag(isReversed() ? -delta : delta);
			}
			return true;
		case MotionEvent.ACTION_UP:
			_velocityTracker.computeCurrentVelocity(1000, _maxVelocity);
			float velocity = -(isHorizontal() ? _velocityTracker.getXVelocity() : _velocityTracker.getYVelocity());
			release(_dragging ? (int) (isReversed() ? -velocity : velocity) : 0);
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			release(0);
			endDrag();
			return true;
		}
		return false;
	}

	private void endDrag() {
		_dragging = false;
		if (_velocityTracker != null)
			_velocityTracker.recycle();
		_velocityTracker = null;
	}

	private void drag(int delta) {
		int min = getMinimumLogicalScroll();
		int max = getMaximumLogicalScroll(min);
		int scroll = getLogicalScroll() + delta;
		int limit = getExtent() / 3;
		// Past the ends, an allowed overscroll follows the finger at half speed, up to a third of
		// the pager.
		if (scroll < min)
			scroll = _overscrollStart ? Math.max(min - limit, getLogicalScroll() + delta / 2) : min;
		else if (scroll > max)
			scroll = _overscrollEnd ? Math.min(max + limit, getLogicalScroll() + delta / 2) : max;
		setLogicalScroll(scroll);
	}

	/**
	 * @param velocity logical scroll speed at release, in pixels per second
	 */
	private void release(int velocity) {
		int scroll = getLogicalScroll();
		if (_snap) {
			// The cell where a quarter of a second of the fling would lead.
			int projected = scroll + velocity / 4;
			int position = Math.round((float) (projected - getMinimumLogicalScroll()) / Math.max(1, getStep()));
			position = Math.max(0, Math.min(getCellCount() - 1, position));
			_scroller.startScroll(scroll, 0, getPositionScroll(position) - scroll, 0, SNAP_DURATION);
		} else {
			int min = getMinimumLogicalScroll();
			int max = getMaximumLogicalScroll(min);
			if (scroll < min || scroll > max)
				_scroller.springBack(scroll, 0, min, max, 0, 0);
			else
				_scroller.fling(scroll, 0, velocity, 0, min, max, 0, 0);
		}
		postInvalidateOnAnimation();
	}
}
