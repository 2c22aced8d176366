package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * Turns engine gestures into synthetic MotionEvents for the synopsis list. A sequence is DOWN,
 * then MOVEs from scrollVertical, then UP or CANCEL. _down tracks whether a sequence is open.
 */
public class LESynopsisEventWellListener extends LayoutElementEventWellListener<LESynopsis> {

	private long _lastDownEvent;
	private int[] _lastLocation;
	private boolean _down;

	public LESynopsisEventWellListener(LESynopsis layoutElement) {
		super(layoutElement);
		_lastDownEvent = 0;
		_lastLocation = new int[2];
		_down = false;
	}

	@Override
	public boolean isHandledScroll(GestureType gestureType,
			GestureDirection gestureDirection) {
		return false;
	}

	@Override
	public boolean beginGesture(GestureType gestureType,
			GestureDirection gestureDirection, Point localPosition) {
		boolean isHandled = super.beginGesture(gestureType, gestureDirection,
				localPosition);
		// The scroll is finished, a touchup event is coming
		if (gestureType == GestureType.TouchUp && _down) {
			// This runs before the handled check. An open DOWN therefore always gets its UP, even
			// when the base class does not handle the TouchUp.
			fakeMotionEvent(MotionEvent.ACTION_UP, (float) localPosition.x,
					(float) localPosition.y);
			_down = false;
		}

		if (isHandled) {
			// The location is refreshed before any synthetic event, because fakeMotionEvent
			// subtracts it to convert screen coordinates to local ones.
			_layoutElement.getLocationOnScreen(_lastLocation);

			// First down
			if (gestureType == GestureType.OnDown && !_down) {
				// Every later event in this sequence reuses this value as its downTime.
				_lastDownEvent = SystemClock.uptimeMillis();
				fakeMotionEvent(MotionEvent.ACTION_DOWN, (float) localPosition.x,
						(float) localPosition.y);
				_down = true;
			}
			// Vertical scroll : send the event to the ListView
			else if (gestureType == GestureType.ScrollVertical
					|| gestureType == GestureType.SingleTapUpConfirmed) {
				// Nothing to do, we wait for the scrollVertical() to be called
			}
			// For the other types, we cancel all the pending events and don't
			// handle them (some LayoutContainers can handle the click events
			// even if the action ist not associated to this layout element)
			// All theoretical tap events has been handled above, except the
			// longDown (altough it should be handled ...)
			else if (gestureType == GestureType.ScrollHorizontal
					|| gestureType == GestureType.Scale) {
				// Cancel all the MotionEvents
				fakeMotionEvent(MotionEvent.ACTION_CANCEL, (float) localPosition.x,
						(float) localPosition.y);
				// The list gets a CANCEL and the gesture is reported as unhandled, so an enclosing
				// container can take the horizontal scroll or scale.
				_down = false;
				isHandled = false;
			} else {
				isHandled = false;
			}
		}

		return isHandled;
	}

	@Override
	public GestureReturn scrollVertical(MotionEvent layoutElementEvent,
			float distanceY) {
		// Each vertical scroll step reaches the list as an ACTION_MOVE at the current position.
		return fakeMotionEvent(MotionEvent.ACTION_MOVE,
				layoutElementEvent.getX(), layoutElementEvent.getY()) ? GestureReturn.Handled
				: GestureReturn.NotHandled;
	}

	private boolean fakeMotionEvent(int action, float realX, float realY) {
		// Example: realX 300, element at screen x 100, scrollX 0 gives posX 200. Meta state is
		// always 0.
		float posX = realX - _lastLocation[0] + _layoutElement.getScrollX();
		float posY = realY - _lastLocation[1] + _layoutElement.getScrollY();
		MotionEvent motionEvent = MotionEvent.obtain(_lastDownEvent,
				SystemClock.uptimeMillis(), action, posX, posY, 0);
		boolean result = _layoutElement.simulateTouchEvent(motionEvent);
		// The event is recycled right after dispatch, so the list must not keep a reference to it.
		motionEvent.recycle();

		return result;
	}

}
