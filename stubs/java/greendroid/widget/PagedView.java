/*
 * Stand-in for GreenDroid's greendroid.widget.PagedView (the project uses a modified fork that no
 * registry serves). Written from its callers (AFCellsHorizontalPager, LibHeaderFragment,
 * StoreHeaderFragment): a horizontal pager showing one adapter page at a time, full width. A
 * horizontal swipe or smoothScrollToNext/Previous moves one page; the listener hears page changes
 * and the start and end of a touch drag.
 */
package greendroid.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PagedView extends ViewGroup {

	public interface OnPagedViewChangeListener {
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);

		void onStartTracking(PagedView pagedView);

		void onStopTracking(PagedView pagedView);
	}

	private PagedAdapter mAdapter;
	private int mCurrentPage;
	private View mPageView;
	private OnPagedViewChangeListener mListener;
	private final int mTouchSlop;
	private float mDownX;
	private boolean mTracking;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillPage();
		}

		@Override
		public void onInvalidated() {
			fillPage();
		}
	};

	public PagedView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagedAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mCurrentPage = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fillPage();
	}

	public int getPageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public OnPagedViewChangeListener getOnPageChangeListener() {
		return mListener;
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		mListener = listener;
	}

	public void scrollToPage(int page) {
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		if (page != mCurrentPage) {
			int previous = mCurrentPage;
			mCurrentPage = page;
			fillPage();
			if (mListener != null) {
				mListener.onPageChanged(this, previous, page);
			}
		}
	}

	/**
	 * Both smoothScrollToNext and smoothScrollToPrevious jump to the page at once with no
	 * animation, unlike GreenDroid's PagedView, which scrolls there smoothly.
	 */
	public void smoothScrollToNext() {
		scrollToPage(mCurrentPage + 1);
	}

	public void smoothScrollToPrevious() {
		scrollToPage(mCurrentPage - 1);
	}

	/** Shows the current page, reusing the view shown before as the convert view. */
	private void fillPage() {
		if (mCurrentPage > 0 && mCurrentPage >= getPageCount()) {
			// The data shrank under the current page: go to the last page left.
			scrollToPage(getPageCount() - 1);
			return;
		}
		View old = mPageView;
		mPageView = null;
		if (mAdapter != null && mCurrentPage < mAdapter.getCount()) {
			mPageView = mAdapter.getView(mCurrentPage, old, this);
		}
		if (old != mPageView) {
			if (old != null) {
				removeView(old);
			}
			if (mPageView != null) {
				addView(mPageView);
			}
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getSuggestedMinimumHeight();
		if (mPageView != null) {
			mPageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
			height = Math.max(height, mPageView.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mPageView != null) {
			mPageView.layout(0, 0, r - l, Math.max(mPageView.getMeasuredHeight(), b - t));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return true;
		// The shown page does not follow the finger while it is dragged; only the release can
		// change the page. GreenDroid's PagedView moves the page with the drag.
		case MotionEvent.ACTION_MOVE:
			if (!mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mTracking = true;
				if (mListener != null) {
					mListener.onStartTracking(this);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) {
				mTracking = false;
				if (mListener != null) {
					mListener.onStopTracking(this);
				}
				float dx = ev.getX() - mDownX;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4) {
					scrollToPage(dx < 0 ? mCurrentPage + 1 : mCurrentPage - 1);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
