package com.ralvavan.events;

/**
 * Listener of an event that carries no value.
 */
public abstract class SimpleEvent {

	public abstract void performed(Object sender);
}
