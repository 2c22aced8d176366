/*
 * Turns gestures from the reader's gesture engine into synthetic MotionEvents and feeds them to
 * the slider's list, so it can be dragged and tapped. OnDown opens a press, ScrollVertical moves
 * arrive through scrollVertical, and TouchUp closes the press. Horizontal scrolls and scales
 * cancel the press and hand the gesture back, while SingleTapUp replays a full tap. The _down flag
 * is exposed through isPressed, so the slider's scroll listener does not restart auto-scroll while
 * a finger is down.
 */
package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;

public class LEAnimatedSliderEventWellListener extends LayoutElementEventWellListener<LEAnimatedSlider> {

	/**
	 * Down time shared by every synthetic event of a press, as MotionEvent.obtain expects for one
	 * gesture.
	 */
	private long _lastDownEvent = 0;
	/**
	 * Slider's screen position, refreshed on each handled gesture, used to turn screen points into
	 * view points.
	 */
	private int[] _lastLocation = new int[2];
	private boolean _down = false;

	public LEAnimatedSliderEventWellListener(LEAnimatedSlider layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Point p) {
		boolean isHandled = super.beginGesture(type, direction, p);
		// Checked before isHandled, so an open press is closed even when super does not handle
		// TouchUp. Auto-scroll restarts here only if the list is idle; otherwise
		// onScrollStateChanged restarts it when the fling settles.
		if (type == GestureType.TouchUp && _down) {
			fakeMotionEvent(MotionEvent.ACTION_UP, (float) p.x, (float) p.y);
			_down = false;
			if (_layoutElement._scrollListener._prevScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				_layoutElement.startAutoScroll();
			}
		}
		if (isHandled) {
			_layoutElement.getLocationOnScreen(_lastLocation);

			if (type == GestureType.OnDown && !_down) {
				_lastDownEvent = SystemClock.uptimeMillis();
				fakeMotionEvent(MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y);
				_down = true;
			} else if (type == GestureType.ScrollVertical || type == GestureType.SingleTapUpConfirmed) {
				// moves are forwarded by scrollVertical
			} else if (type == GestureType.ScrollHorizontal || type == GestureType.Scale) {
				fakeMotionEvent(MotionEvent.ACTION_CANCEL, (float) p.x, (float) p.y);
				_down = false;
				// Returning false leaves horizontal swipes and pinches to other handlers.
				isHandled = false;
				_layoutElement.startAutoScroll();
			} else if (type == GestureType.SingleTapUp) {
				// Stops auto-scroll, cancels any open press, then sends a fresh down and up at the
				// same point, so the list receives a complete tap.
				_layoutElement.stopAutoScroll();

				fakeMotionEvent(MotionEvent.ACTION_CANCEL, (float) p.x, (float) p.y);

				_lastDownEvent = SystemClock.uptimeMillis();
				fakeMotionEvent(MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y);
				fakeMotionEvent(MotionEvent.ACTION_UP, (float) p.x, (float) p.y);
			} else {
				isHandled = false;
			}
		}

		return isHandled;
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		return false;
	}

	@Override
	public GestureReturn scrollVertical(MotionEvent event, float decalY) {
		return fakeMotionEvent(MotionEvent.ACTION_MOVE, event.getX(), event.getY()) ? GestureReturn.Handled
				: GestureReturn.NotHandled;
	}

	private boolean fakeMotionEvent(int action, float screenX, float screenY) {
		// Example: slider at screen (0, 200), touch at (50, 450), scroll 0, giving view point (50,
		// 250).
		float viewX = screenX - _lastLocation[0] + _layoutElement.getScrollX();
		float viewY = screenY - _lastLocation[1] + _layoutElement.getScrollY();

		MotionEvent motion = MotionEvent.obtain(_lastDownEvent, SystemClock.uptimeMillis(), action, viewX, viewY, 0);
		boolean isHandled = _layoutElement.simulateTouchEvent(motion);
		// The event comes from a pool and is returned here, so it must not be kept after
		// simulateTouchEvent returns.
		motion.recycle();

		return isHandled;
	}

	public boolean isPressed() {
		return _down;
	}

}
