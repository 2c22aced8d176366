/*
 * Shows the description's cells as an endlessly repeating vertical list that scrolls by itself,
 * alternating between an upward and a downward run. onPreload wraps the cell adapter in
 * CircularAdapterWrapper, which reports Integer.MAX_VALUE rows, and jumps to the middle row. The
 * two Runnables posted on _handler hand off to each other, and AnimatedSliderScrollListener
 * records the first visible row and the last direction of movement, which decides which Runnable a
 * restart resumes with. Lifecycle calls start and stop the loop, and touches reach the list only
 * through simulateTouchEvent, called by the event-well listener, whose pressed state blocks
 * restarts while a finger is down.
 */
package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.framework.utils.widgets.nointeracts.ListViewNoInteraction;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public class LEAnimatedSlider extends LayoutElement<LEAnimatedSliderDescription> {

	private ListViewNoInteraction _titlesListView;

	/**
	 * Package-private so the event-well listener can read _prevScrollState.
	 */
	AnimatedSliderScrollListener _scrollListener;

	/**
	 * Scrolls up by twice the cell count, at 5000 ms per row, then schedules the downward run 50
	 * ms after this one should end. Example with 3 cells: src 1000 gives dst 994 and time 30000
	 * ms, so _scrollToBottom runs after 30050 ms.
	 */
	private Runnable _scrollToTop = new Runnable() {
		public void run() {
			int src = _scrollListener._prevFirstVisibileItem;
			int dst = src - _layoutElementDescription.getCells().size() * 2;
			int time = (src - dst) * 5000;
			_titlesListView.smoothScrollToPositionFromTop(dst, 0, time);
			_handler.postDelayed(_scrollToBottom, time + 50);
			_lastJobRun = _scrollToTop;
		}
	};

	/**
	 * Mirror of _scrollToTop: with 3 cells and src 1000 it targets row 1006 over 30000 ms, then
	 * schedules _scrollToTop. Storing itself in _lastJobRun lets a restart continue in the same
	 * direction.
	 */
	private Runnable _scrollToBottom = new Runnable() {
		public void run() {
			int src = _scrollListener._prevFirstVisibileItem;
			int dst = src + _layoutElementDescription.getCells().size() * 2;
			int time = (dst - src) * 5000;
			_titlesListView.smoothScrollToPositionFromTop(dst, 0, time);
			_handler.postDelayed(_scrollToTop, time + 50);
			_lastJobRun = _scrollToBottom;
		}
	};

	/**
	 * Job that startAutoScroll posts; it starts downward and onScroll overwrites it with the
	 * direction of the latest movement.
	 */
	private Runnable _lastJobRun = _scrollToBottom;

	/**
	 * Read only by scaleItems, which uses it to restore auto-scroll after rescaling.
	 */
	private boolean _autoScrollActive = false;

	private LEAnimatedSliderEventWellListener _eventWell = new LEAnimatedSliderEventWellListener(this);

	public LEAnimatedSlider(Context context) {
		super(context);

		buildUI();
	}

	private void buildUI() {
		_scrollListener = new AnimatedSliderScrollListener();

		_titlesListView = new ListViewNoInteraction(getContext());
		_titlesListView.setDivider(null);
		_titlesListView.setDividerHeight(0);
		// Five times the default friction makes flings slow down and stop sooner.
		_titlesListView.setFriction(ViewConfiguration.getScrollFriction() * 5);
		_titlesListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		_titlesListView.setOnScrollListener(_scrollListener);
		_titlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the virtual row back to a cell, e.g. with 5 cells, row 1073741823 gives
				// 1073741823 % 5 = 3.
				int realPosition = position % _layoutElementDescription.getCells().size();
				if (_layoutElementDescription.getCells().get(realPosition) != null) {
					List<AveActionDescription> actions = _layoutElementDescription.getCells().get(realPosition)
							.getActions();
					for (AveActionDescription action : actions) {
						performOnAveAction(action);
					}
				}

				// After the cell's actions run, auto-scroll is restarted from the current row.
				startAutoScroll();
			}
		});
		addView(_titlesListView);
	}

	@Override
	public void onPreload() {
		setBackgroundColor(_layoutElementDescription.getBackgroundColor());

		// the adapter repeats the cells endlessly so the list can scroll in circles
		if (_layoutElementDescription.getCells().size() > 0) {
			// Only set when there are cells: the wrapper takes every position modulo the cell
			// count, and a count of zero would throw ArithmeticException.
			_titlesListView.setAdapter(new CircularAdapterWrapper(new AFGenAdapter<LEAnimatedSliderDescription.Cell>(
					getContext(), _layoutElementDescription.getCells(), AnimatedSliderItem.class)));
		}

		// Starts at row 1073741823, the middle of the virtual range, so the list can travel far in
		// either direction before reaching an end.
		_titlesListView.setSelection(Integer.MAX_VALUE / 2);
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onStart() {
		startAutoScroll();
	}

	@Override
	public void onPause() {
		stopAutoScroll();
	}

	@Override
	public void onUnload() {
		// reset scroll position
		_titlesListView.setSelection(Integer.MAX_VALUE / 2);
		// Resets the direction so the next start begins with a downward run, as on first load.
		_lastJobRun = _scrollToBottom;
		// Goes through the override, so visible rows are also rescaled to 1.
		setFactorScale(1);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onActivityPause() {
		stopAutoScroll();
	}

	@Override
	public void onActivityResume() {
		startAutoScroll();
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		scaleItems();
	}

	/**
	 * Pushes the parent scale to the rows currently attached to the list; rows created or recycled
	 * later receive it in CircularAdapterWrapper.getView. Auto-scroll is stopped during the loop
	 * and restarted only if it was running, resuming from the current row.
	 */
	private void scaleItems() {
		int childCount = _titlesListView.getChildCount();

		double newScale = getParentScale();

		boolean wasActive = _autoScrollActive;
		stopAutoScroll();

		for (int i = 0; i < childCount; i++) {
			((AnimatedSliderItem)_titlesListView.getChildAt(i)).parentScaleChanged(newScale);
		}

		if (wasActive) {
			startAutoScroll();
		}
	}

	public boolean simulateTouchEvent(MotionEvent event) {
		return _titlesListView.simulateTouchEvent(event);
	}

	public void startAutoScroll() {
		// Stopping first clears any pending job, so only one chain of Runnables ever runs at a
		// time.
		stopAutoScroll();
		_autoScrollActive = true;

		_handler.post(_lastJobRun);
	}

	public void stopAutoScroll() {
		_handler.removeCallbacks(_scrollToTop);
		_handler.removeCallbacks(_scrollToBottom);
		_autoScrollActive = false;

		// A zero-distance smooth scroll replaces any running smooth scroll, halting the list where
		// it is.
		_titlesListView.smoothScrollBy(0, 0);
	}

	class AnimatedSliderScrollListener implements AbsListView.OnScrollListener {

		int _prevFirstVisibileItem = 0;
		int _prevScrollState = SCROLL_STATE_IDLE;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			LEAnimatedSliderEventWellListener ew = (LEAnimatedSliderEventWellListener)getEventWellListener();
			// Restarts only on the transition from a moving state to idle, and only when no finger
			// is down, so a user's drag or fling is never overridden.
			if (!ew.isPressed() && _prevScrollState != SCROLL_STATE_IDLE && scrollState == SCROLL_STATE_IDLE) {
				startAutoScroll();
			}

			_prevScrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// When the first visible row reaches 0, or the last visible row reaches
			// Integer.MAX_VALUE, the list jumps back to the middle row.
			if (totalItemCount != 0
					&& (firstVisibleItem == 0 || (firstVisibleItem + visibleItemCount == Integer.MAX_VALUE))) {
				_titlesListView.setSelection(Integer.MAX_VALUE / 2);
			}

			if (_prevFirstVisibileItem != firstVisibleItem) {
				// A falling first visible row means the list moved toward the top, e.g. 1000 to
				// 998 gives 2 > 0, so _scrollToTop is resumed.
				_lastJobRun = _prevFirstVisibileItem - firstVisibleItem > 0 ? _scrollToTop : _scrollToBottom;
			}

			_prevFirstVisibileItem = firstVisibleItem;
		}

	}

	/**
	 * Presents Integer.MAX_VALUE rows, and every position-based call delegates to position % count
	 * of the wrapped adapter.
	 */
	private class CircularAdapterWrapper implements ListAdapter {

		ListAdapter _wrappedAdapter;

		public CircularAdapterWrapper(ListAdapter adapter) {
			_wrappedAdapter = adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return _wrappedAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return _wrappedAdapter.isEnabled(position % _wrappedAdapter.getCount());
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return _wrappedAdapter.getItem(position % _wrappedAdapter.getCount());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			_wrappedAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			_wrappedAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public long getItemId(int position) {
			return _wrappedAdapter.getItemId(position % _wrappedAdapter.getCount());
		}

		@Override
		public boolean hasStableIds() {
			return _wrappedAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = _wrappedAdapter.getView(position % _wrappedAdapter.getCount(), convertView, parent);

			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// Each row is made square, with both sides equal to the slider's width.
			lp.width = lp.height = getWidth();
			v.setLayoutParams(lp);

			((AnimatedSliderItem)v).parentScaleChanged(getParentScale());

			return v;
		}

		@Override
		public int getItemViewType(int position) {
			return _wrappedAdapter.getItemViewType(position % _wrappedAdapter.getCount());
		}

		@Override
		public int getViewTypeCount() {
			return _wrappedAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return _wrappedAdapter.isEmpty();
		}
	}

}
