package com.ralvavan.events;

/**
 * An event sent through {@link DispatchListenersManager} to every listener registered under
 * the interface {@code T}.
 */
public abstract class DispatchEvent<T> {

	final Class<T> _listenerType;

	public DispatchEvent(Class<T> listenerType) {
		_listenerType = listenerType;
	}

	public abstract void dispatch(T listener);
}
