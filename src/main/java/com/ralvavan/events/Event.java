/*
 * Keeps listeners in the order they were added, guarded by the event's lock; dispatch calls each
 * one with the sender and arguments.
 */
package com.ralvavan.events;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple multicast event: {@link #dispatch(Object, Object)} notifies every added listener.
 */
public class Event<T> {

	private final List<EventListener<T>> _listeners = new ArrayList<EventListener<T>>();

	public synchronized void add(EventListener<T> listener) {
		_listeners.add(listener);
	}

	public synchronized void remove(EventListener<T> listener) {
		_listeners.remove(listener);
	}

	public void dispatch(Object sender, T args) {
		List<EventListener<T>> copy;
		synchronized (this) {
			// Listeners are called on a snapshot outside the lock, so a listener may add or remove
			// listeners during a dispatch.
			copy = new ArrayList<EventListener<T>>(_listeners);
		}
		for (EventListener<T> listener : copy) {
			listener.onNotify(sender, args);
		}
	}
}
