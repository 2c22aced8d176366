/*
 * Turns touch gestures on the controller's selected body into physics motion. A scroll
 * beginGesture zeroes the body's gravity scale, restitution and velocities; each scroll event then
 * computes a finger-minus-body correction for dragBody, while fling pushes a velocity-scaled speed
 * instead. A 100 ms handler timeout zeroes the velocity if no further scroll arrives. endGesture,
 * TouchUp and Scale restore gravity scale (and, on scroll end, restitution) and release the
 * selection; with no body selected, gestures go unhandled.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;

public class LEPhysicsLightEventWellListener extends LayoutElementEventWellListener<LEPhysicsLight> {

	private LEPhysicsLightController _physicController;

	/**
	 * Reused buffer for getLocationOnScreen, so each touch event avoids an allocation.
	 */
	private int[] _tmpPos = new int[2];

	/**
	 * Armed by resetStopTimeout; it fires when the finger stops producing scroll events for 100
	 * ms.
	 */
	private Runnable _stopMovement = new Runnable() {
		@Override
		public void run() {
			if (_physicController.getSelectedBody() != null)
				_physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0, 0));
		}
	};
	/**
	 * Shared by computeCorrection and fling, and handed to dragBody.
	 */
	private PointF _speed = new PointF(0, 0);
	private boolean _gestureEnd = true;
	/**
	 * Set by fling so that the next computeCorrection skips its dragBody call once; it is then
	 * cleared.
	 */
	private boolean _fling = false;

	public LEPhysicsLightEventWellListener(LEPhysicsLight layoutElement, LEPhysicsLightController physicController) {
		super(layoutElement);
		_physicController = physicController;
	}

	@Override
	public boolean beginGesture(final ITouchEventWell.GestureType type, final ITouchEventWell.GestureDirection direction, Constants.Point p) {
		boolean res = false;
		// Returns true only for scroll gestures on a selected body.
		if (_physicController.isABodySelected()) {
			_physicController.setGestureIsFinish(false);
			_gestureEnd = false;
			if (type == ITouchEventWell.GestureType.ScrollHorizontal || type == ITouchEventWell.GestureType.ScrollVertical) {
				res = true;
				_physicController.setGestureIsFinish(false);
				_speed.x = 0;
				_speed.y = 0;

				// Gravity scale is zero while dragging; endGesture restores the PhysicsBody's
				// configured value.
				_physicController.getSelectedBody().getBody().setGravityScale(0);
				
				// for each shape we set the restitution value (normaly at 0)
				for (int i = 0; i < _physicController.getSelectedBody().getShapeList().size(); i++) {
					// Shape i is paired with the i-th fixture: index 0 is the list head, and later
					// ones are reached by getFixtureAt.
					if (i == 0) {
						_physicController.getSelectedBody().getBody().getFixtureList().setRestitution(0);
					} else {
						getFixtureAt(_physicController.getSelectedBody().getBody(), i).setRestitution(0);
					}
				}
				_physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0, 0));
				_physicController.getSelectedBody().getBody().setAngularVelocity(0);

			} else if (type == ITouchEventWell.GestureType.TouchUp) {
				// On touch up, the body stops only if it is not droppable, then gets its gravity
				// back and is released.
				_physicController.stopBodyIfNotDropable();
				
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());
				_physicController.unselectDragView();
				_physicController.getContactList().setDragged(false);
			} else if (type == ITouchEventWell.GestureType.Scale) {
				// A scale gesture ends the drag and stops the body outright.
				_physicController.setGestureIsFinish(true);
				_physicController.stopBody();
				
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());
				_physicController.unselectDragView();
				_physicController.getContactList().setDragged(false);
			}
		}
		return res;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		PhysicsBody selectedPhysicsBody = _physicController.getSelectedBody();
		if (selectedPhysicsBody != null) {
			_gestureEnd = true;
			if (type == ITouchEventWell.GestureType.ScrollHorizontal || type == ITouchEventWell.GestureType.ScrollVertical) {
				// Cancels the pending stop timeout, so it cannot zero the velocity after release.
				_physicController.getMainLayout().getHandler().removeCallbacks(_stopMovement);
				Vec2 curVelo = selectedPhysicsBody.getBody().getLinearVelocity();
				
				// if velocity to low we remove it
				if (Math.abs(curVelo.x) + Math.abs(curVelo.y) < 1) {
					_physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0, 0));
				}
				
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());
				
				// for each shape we set the restitution value to its (normaly at the define value)
				for (int i = 0; i < _physicController.getSelectedBody().getShapeList().size(); i++) {
					if (i == 0) {
						// Restitution is restored from each shape's elasticity.
						_physicController.getSelectedBody().getBody().getFixtureList().setRestitution(((PhysicsShape) _physicController.getSelectedBody().getShapeList().get(i)).getElasticity());
					} else {
						getFixtureAt(_physicController.getSelectedBody().getBody(), i).setRestitution(((PhysicsShape) _physicController.getSelectedBody().getShapeList().get(i)).getElasticity());
					}
				}
				_physicController.setGestureIsFinish(true);
				_physicController.getContactList().setDragged(false);
				_physicController.stopBodyIfNotDropable();
				_physicController.unselectDragView();
			}
		}
		// The result comes from super, whatever branch ran above.
		return super.endGesture(type, direction);
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return _physicController.isABodySelected();
	}

	/**
	 * return a point relative to the on-screen location of the layout element
	 * 
	 * @param left
	 *            of the the view
	 * @param top
	 *            of the view
	 * @return Point with correct children value
	 */
	private Constants.Point getLEPoint(double left, double top) {
		_layoutElement.getLocationOnScreen(_tmpPos);
		return new Constants.Point((int) (left - _tmpPos[0]), (int) (top - _tmpPos[1]));
	}

	/**
	 * Converts the body position to layout pixels (metres × 50 × parent scale, with y negated) and
	 * offsets it by the world position and the container padding. Example: finger 100 px right of
	 * and 10 px below the body gives result (30, −0.4), and _speed becomes (−30, −0.4).
	 */
	private Vec2 computeCorrection(MotionEvent event) {
		Vec2 result = new Vec2(0, 0);
		PhysicsBody selectedPhysicsBody = _physicController.getSelectedBody();
		if (selectedPhysicsBody != null) {
			Body selectedBody = selectedPhysicsBody.getBody();
			LayoutElement<LEPhysicsLightDescription> world = _physicController.getMainLayout();

			// we compute the body position on screen (we take in count the scale and the position of the world)
			float bodyLeft, bodyTop, touchLeft, touchTop;

			Constants.Point lePoint = getLEPoint(event.getX(), event.getY());
			
			touchLeft = lePoint.x;
			touchTop = lePoint.y;
			// getX()/getY() include view translation, while getLeft()/getTop() do not.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				bodyLeft = (selectedBody.getPosition().x * 50.0f) * (float) _layoutElement.getParentScale() - world.getLeft() + world.getLayoutContainerParent().getPaddingLeft();
				bodyTop = (-selectedBody.getPosition().y * 50.0f) * (float) _layoutElement.getParentScale() - world.getTop() + world.getLayoutContainerParent().getPaddingTop();
			} else {
				bodyLeft = (selectedBody.getPosition().x * 50.0f) * (float) _layoutElement.getParentScale() - world.getX() + world.getLayoutContainerParent().getPaddingLeft();
				bodyTop = (-selectedBody.getPosition().y * 50.0f) * (float) _layoutElement.getParentScale() - world.getY() + world.getLayoutContainerParent().getPaddingTop();

			}
			// on an axis where the finger is within 20 px of the body a weak force (2) is applied,
			// otherwise a strong force (15)
			if (Math.abs(Math.abs(lePoint.x) - Math.abs(bodyLeft)) > 20 && Math.abs(Math.abs(lePoint.y) - Math.abs(bodyTop)) > 20) {
				
				result.x = (touchLeft - bodyLeft) * 0.02f * 15;
				result.y = (touchTop - bodyTop) * -0.02f * 15;
			} else if (Math.abs(Math.abs(lePoint.x) - Math.abs(bodyLeft)) > 20) {

				result.x = (touchLeft - bodyLeft) * 0.02f * 15;
				result.y = (touchTop - bodyTop) * -0.02f * 2;
			}

			else if (Math.abs(Math.abs(lePoint.y) - Math.abs(bodyTop)) > 20) {
				result.x = (touchLeft - bodyLeft) * 0.02f * 2;
				result.y = (touchTop - bodyTop) * -0.02f * 15;

			}

			else {
				result.x = (touchLeft - bodyLeft) * 0.02f * 2;
				result.y = (touchTop - bodyTop) * -0.02f * 2;
			}
		}
		
		_speed.x = -result.x;
		_speed.y = result.y;
		if (!_fling)
			_physicController.dragBody(_speed);
		_fling = false;
		// Each scroll event rearms the 100 ms stop timer.
		resetStopTimeout();
		return result;
	}

	/**
	 * Follows getNext index times from the head, so index must be below the body's fixture count.
	 */
	private Fixture getFixtureAt(Body body, int index) {
		Fixture fixture = body.getFixtureList();
		for (int j = 0; j < index; j++)
			fixture = fixture.getNext();
		return fixture;
	}

	private void resetStopTimeout() {
		Handler handler = _physicController.getMainLayout().getHandler();
		handler.removeCallbacks(_stopMovement);
		handler.postDelayed(_stopMovement, 100);
	}

	@Override
	public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
		computeCorrection(e);
		// Returns NotHandled even though the body was moved.
		return ITouchEventWell.GestureReturn.NotHandled;
	}

	@Override
	public ITouchEventWell.GestureReturn scrollVertical(MotionEvent e, float distanceY) {
		computeCorrection(e);
		return ITouchEventWell.GestureReturn.NotHandled;
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		if (_physicController.getSelectedBody() != null) {
			// Example: a fling of 2000 px/s gives a speed of −10 on that axis. stopBody clears the
			// current motion before the new speed is applied.
			_speed.x = -(velocityX * 0.005f);
			_speed.y = -(velocityY * 0.005f);
			_fling = true;
			_physicController.stopBody();// for stop the body
			_physicController.dragBody(_speed);
		}
		return false;
	}
}
