/*
 * Contact listener for the physics world that holds the collision actions and two flags:
 * touch-up-inside, read and written through accessors, and dragged, which the gesture listener
 * clears. Its four jbox2d callbacks are empty, so contacts trigger nothing here.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import java.util.List;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

public class LEPhysicsLightListener implements ContactListener {

	
	/**
	 * The list is kept by reference as passed in.
	 */
	private final List<PhysicsCollisionAction> _collisionArray;
	private boolean _isInside;
	private boolean _isDragged;

	public LEPhysicsLightListener(final List<PhysicsCollisionAction> collisionArray) {
		_collisionArray = collisionArray;
		_isInside = false;
		_isDragged = false;
	}

	public boolean getTouchUpInside() {
		return _isInside;
	}

	public void setTouchUpInside(final boolean touchUpInside) {
		_isInside = touchUpInside;
	}

	public void setDragged(final boolean isDragged) {
		_isDragged = isDragged;
	}

	@Override
	public void beginContact(Contact contact) {
	}

	@Override
	public void endContact(Contact contact) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}
}
