package com.ralvavan.events;

/**
 * Listener of an event that carries one value.
 */
public abstract class GenericEvent<T> {

	public abstract void performed(Object sender, EventArgs<T> args);
}
