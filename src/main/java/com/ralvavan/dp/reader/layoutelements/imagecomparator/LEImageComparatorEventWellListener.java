/*
 * Routes touches on the image comparator either to the cursor or to one of its two thumbnail
 * galleries. The target is chosen at OnDown from screen coordinates and kept in _inSelectors and
 * _activeGallery, so later scrolls and the TouchUp follow the same target. Gallery touches are
 * rebuilt as MotionEvents relative to the gallery, all sharing the OnDown time, and fed to
 * simulateTouchEvent(). Each handled down or scroll restarts the selectors' fade-out timer.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

/**
 * Gestures of the image comparator: a touch hides the help, moves the cursor to the finger and
 * shows the selectors; a horizontal drag moves the cursor; a confirmed tap toggles the selectors; a
 * long press opens the comparator full screen when it may. Touches on a thumbnail gallery are
 * handed to that gallery.
 */
class LEImageComparatorEventWellListener extends LayoutElementEventWellListener<LEImageComparator> {

	private final int[] _location = new int[2];
	private final Rect _rect = new Rect();
	private boolean _inSelectors = false;
	private GalleryAbsSpinnerNoInteraction _activeGallery;
	private long _downTime;

	LEImageComparatorEventWellListener(LEImageComparator layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		// Horizontal scrolls are claimed for the cursor, or for a gallery hit at OnDown. A drag
		// that starts on the selectors but outside both galleries is left to the parent.
		return type == GestureType.ScrollHorizontal && (_activeGallery != null || !_inSelectors)
				&& !_layoutElement.isLEStateWrong();
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point position) {
		// The base class decides first. Unhandled gestures, and every gesture while the element is
		// in a wrong state, pass through untouched.
		boolean handled = super.beginGesture(type, direction, position);
		if (!handled || _layoutElement.isLEStateWrong()) {
			return handled;
		}
		// position is in screen coordinates, so subtracting the element's screen origin gives the
		// local point. For example, a touch at (500, 300) on an element at (100, 200) moves the
		// cursor to (400, 100).
		_layoutElement.getLocationOnScreen(_location);
		Constants.Point local = new Constants.Point(position.x - _location[0], position.y - _location[1]);
		switch (type) {
		case OnDown:
			// Recomputed on every OnDown. Hidden selectors never capture a touch, and contains()
			// also rejects views that are not shown.
			_inSelectors = _layoutElement.isSelectorsVisible() && contains(_layoutElement.getSelectorsContainer(), position);
			_layoutElement.startHelpFadeOutAnimation();
			if (_inSelectors) {
				// The before gallery wins if both contain the point. The result is null when the
				// touch lands in the selector container but outside both galleries.
				_activeGallery = contains(_layoutElement.getBeforeGallery(), position) ? _layoutElement.getBeforeGallery()
						: (contains(_layoutElement.getAfterGallery(), position) ? _layoutElement.getAfterGallery() : null);
				// Kept so that every event of this gesture carries the same down time.
				_downTime = SystemClock.uptimeMillis();
				sendToGallery(MotionEvent.ACTION_DOWN, position.x, position.y);
			} else {
				_layoutElement.updateCursor(local);
			}
			_layoutElement.refreshSelectorsFadeOutTimer();
			break;
		case TouchUp:
			sendToGallery(MotionEvent.ACTION_UP, position.x, position.y);
			// Cleared only after the UP is sent, so the gallery receives the end of its gesture.
			// _inSelectors keeps its value until the next OnDown.
			_activeGallery = null;
			break;
		case SingleTapUpConfirmed:
			// Taps that land on the selectors are left to the galleries and do not toggle them.
			if (!_inSelectors) {
				if (_layoutElement.isSelectorsVisible()) {
					_layoutElement.startSelectorsFadeOutAnimation();
				} else {
					_layoutElement.startSelectorsFadeInAnimation();
				}
			}
			break;
		case LongPress:
			if (_layoutElement.canFullscreen()) {
				_layoutElement.startFullscreen();
			}
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
		if (_layoutElement.isLEStateWrong()) {
			return GestureReturn.NotHandled;
		}
		if (_inSelectors) {
			if (_activeGallery == null) {
				return GestureReturn.NotHandled;
			}
			// Raw coordinates are screen coordinates, the same space as the OnDown position.
			// sendToGallery() converts them.
			sendToGallery(MotionEvent.ACTION_MOVE, e.getRawX(), e.getRawY());
		} else {
			_layoutElement.updateCursorWithDecalY(distanceX);
		}
		_layoutElement.refreshSelectorsFadeOutTimer();
		return GestureReturn.Handled;
	}

	/**
	 * Screen-space hit test. It uses its own array because _location holds the element's position
	 * during beginGesture().
	 */
	private boolean contains(View view, Constants.Point screenPosition) {
		if (view == null || !view.isShown()) {
			return false;
		}
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		_rect.set(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
		return _rect.contains((int) screenPosition.x, (int) screenPosition.y);
	}

	/** Hands the gallery under the finger a touch at a screen position. */
	private void sendToGallery(int action, double screenX, double screenY) {
		if (_activeGallery == null) {
			return;
		}
		int[] pos = new int[2];
		_activeGallery.getLocationOnScreen(pos);
		// Coordinates are made relative to the gallery; for example, screen x 620 on a gallery at
		// x 600 becomes 20.
		MotionEvent event = MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(), action, (float) screenX - pos[0],
				(float) screenY - pos[1], 0);
		_activeGallery.simulateTouchEvent(event);
		event.recycle();
	}
}
