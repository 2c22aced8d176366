package com.ralvavan.utils.widgets;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Touch listener of a list view whose rows can be swiped sideways to be dismissed. A row swiped
 * past half its width, or flung sideways, slides out and the callbacks are told its position; the
 * caller removes it from its data. Other gestures are left to the list.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		/**
		 * @param reverseSortedPositions positions of the dismissed rows, highest first
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private static final long ANIMATION_TIME = 200;

	private final ListView _listView;
	private final DismissCallbacks _callbacks;
	private final int _touchSlop;
	private final int _minFlingVelocity;

	private float _downX, _downY;
	private View _downView;
	private int _downPosition;
	private boolean _swiping;
	private VelocityTracker _velocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		_listView = listView;
		_callbacks = callbacks;
		ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
		_touchSlop = configuration.getScaledTouchSlop();
		_minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			reset();
			int position = _listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (position != ListView.INVALID_POSITION && _callbacks.canDismiss(position)) {
				_downView = _listView.getChildAt(position - _listView.getFirstVisiblePosition());
				_downPosition = position;
				_downX = event.getRawX();
				_downY = event.getRawY();
				_velocityTracker = VelocityTracker.obtain();
				_velocityTracker.addMovement(event);
			}
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (_downView == null)
				return false;
			_velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - _downX;
			if (!_swiping && Math.abs(deltaX) > _touchSlop && Math.abs(deltaX) > Math.abs(event.getRawY() - _downY)) {
				_swiping = true;
				_listView.requestDisallowInterceptTouchEvent(true);
				// The list stops its own gesture (scroll, press) once the row is swiped.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				_listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (_swiping) {
				_downView.setTranslationX(deltaX);
				_downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / _downView.getWidth()));
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_UP: {
			if (_downView == null)
				return false;
			boolean swiping = _swiping;
			if (swiping) {
				_velocityTracker.addMovement(event);
				_velocityTracker.computeCurrentVelocity(1000);
				float deltaX = event.getRawX() - _downX;
				float velocityX = _velocityTracker.getXVelocity();
				boolean dismiss = Math.abs(deltaX) > _downView.getWidth() / 2
						|| (Math.abs(velocityX) > _minFlingVelocity && (velocityX < 0) == (deltaX < 0));
				if (dismiss)
					dismiss(_downView, _downPosition, deltaX < 0 ? -1 : 1);
				else
					_downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME);
			}
			reset();
			return swiping;
		}
		case MotionEvent.ACTION_CANCEL: {
			if (_downView != null && _swiping)
				_downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME);
			reset();
			return false;
		}
		}
		return false;
	}

	private void dismiss(final View row, final int position, int direction) {
		row.animate().translationX(direction * row.getWidth()).alpha(0).setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
			@Override
			public void run() {
				// The row view is recycled by the list, so it gets its place back before the
				// data changes.
				row.setTranslationX(0);
				row.setAlpha(1);
				_callbacks.onDismiss(_listView, new int[] { position });
			}
		});
	}

	private void reset() {
		if (_velocityTracker != null)
			_velocityTracker.recycle();
		_velocityTracker = null;
		_downView = null;
		_swiping = false;
	}
}
