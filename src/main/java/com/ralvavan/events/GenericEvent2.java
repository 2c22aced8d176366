package com.ralvavan.events;

/**
 * Listener of an event that carries two values.
 */
public abstract class GenericEvent2<A, B> {

	public abstract void performed(Object sender, EventArgs2<A, B> args);
}
