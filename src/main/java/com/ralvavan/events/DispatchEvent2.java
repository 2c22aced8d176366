package com.ralvavan.events;

/**
 * Like {@link DispatchEvent}, with two values handed to each listener by
 * {@link DispatchListenersManager#perform(DispatchEvent2, Object, Object)}.
 */
public abstract class DispatchEvent2<T, A, B> {

	final Class<T> _listenerType;

	public DispatchEvent2(Class<T> listenerType) {
		_listenerType = listenerType;
	}

	public abstract void dispatch(T listener, A a, B b);
}
