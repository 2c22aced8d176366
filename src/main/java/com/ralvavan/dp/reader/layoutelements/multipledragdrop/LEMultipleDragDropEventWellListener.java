package com.ralvavan.dp.reader.layoutelements.multipledragdrop;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ZoneType;

/**
 * Drag of the items of a drag-and-drop quiz: a touch picks the nearest item under the finger, the
 * scrolls move it (kept inside the quiz), a hover zone runs its actions as the item passes, and the
 * release drops the item in the drop zone under its centre.
 */
public class LEMultipleDragDropEventWellListener extends LayoutElementEventWellListener<LEMultipleDragDrop> {

	private boolean _blockGesture = false;
	private boolean _stopEdition = false;
	private LayoutElement<?> _dragged;
	private float _lastX;
	private float _lastY;

	public LEMultipleDragDropEventWellListener(LEMultipleDragDrop layoutElement) {
		super(layoutElement);
	}

	public void setBlocKGesture(boolean block) {
		_blockGesture = block;
		if (block) {
			_dragged = null;
		}
	}

	/** The items got new bounds from the new scale: a drag in progress is dropped where it is. */
	public void setScaleDirty() {
		_dragged = null;
	}

	public void setStopEdition(boolean stopEdition) {
		_stopEdition = stopEdition;
		if (stopEdition) {
			_dragged = null;
		}
	}

	@Override
	public boolean isContainsGesture(Constants.Point position) {
		return !_blockGesture && !_stopEdition && _layoutElement.isShown()
				&& _layoutElement.findTouchedLE(position) != null;
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point position) {
		if (type == GestureType.OnDown) {
			_dragged = null;
			if (isContainsGesture(position)) {
				_dragged = _layoutElement.getLEMap().get(_layoutElement.findTouchedLE(position));
				_lastX = (float) position.x;
				_lastY = (float) position.y;
				_layoutElement.removeInBusyMap(_dragged);
				_dragged.bringToFront();
			}
		}
		return _dragged != null;
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		return _dragged != null;
	}

	@Override
	public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
		return move(e);
	}

	@Override
	public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
		return move(e);
	}

	private GestureReturn move(MotionEvent e) {
		if (_dragged == null || _blockGesture) {
			return GestureReturn.NotHandled;
		}
		Point origin = _dragged.getBounds().origin;
		origin.x += e.getRawX() - _lastX;
		origin.y += e.getRawY() - _lastY;
		_lastX = e.getRawX();
		_lastY = e.getRawY();
		_layoutElement.setLegalBounds(_dragged);
		_dragged.updateBounds();
		String hoveredZone = _layoutElement.getActionZoneCollided(_dragged, ZoneType.HOOVER);
		if (hoveredZone != null) {
			_layoutElement.onCollisionDetection(_dragged, hoveredZone);
		}
		return GestureReturn.Handled;
	}

	@Override
	public boolean endGesture(GestureType type, GestureDirection direction) {
		if (_dragged == null) {
			return false;
		}
		LayoutElement<?> dropped = _dragged;
		_dragged = null;
		String zone = _layoutElement.getActionZoneCollided(dropped, ZoneType.DROP);
		if (zone != null) {
			_layoutElement.onCollisionDetection(dropped, zone);
		}
		return true;
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		return _dragged != null;
	}
}
