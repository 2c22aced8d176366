package com.ralvavan.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide listener registry: listeners are kept per interface class, and an event reaches
 * every listener registered under its class.
 */
public class DispatchListenersManager {

	private static DispatchListenersManager _instance;

	private final Map<Class<?>, List<Object>> _listeners = new HashMap<Class<?>, List<Object>>();

	public static synchronized DispatchListenersManager getInstance() {
		if (_instance == null) {
			_instance = new DispatchListenersManager();
		}
		return _instance;
	}

	/**
	 * Drops the registry and all its listeners; the next getInstance() starts an empty one.
	 */
	public static synchronized void releaseInstance() {
		_instance = null;
	}

	public synchronized <T> void addListener(Class<T> type, T listener) {
		List<Object> list = _listeners.get(type);
		if (list == null) {
			list = new ArrayList<Object>();
			_listeners.put(type, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized <T> void removeListener(Class<T> type, T listener) {
		List<Object> list = _listeners.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	public <T> void perform(DispatchEvent<T> event) {
		for (T listener : listenersOf(event._listenerType)) {
			event.dispatch(listener);
		}
	}

	public <T, A, B> void perform(DispatchEvent2<T, A, B> event, A a, B b) {
		for (T listener : listenersOf(event._listenerType)) {
			event.dispatch(listener, a, b);
		}
	}

	/**
	 * A copy, so listeners may add or remove themselves while an event is dispatched.
	 */
	private synchronized <T> List<T> listenersOf(Class<T> type) {
		List<T> copy = new ArrayList<T>();
		List<Object> list = _listeners.get(type);
		if (list != null) {
			for (Object listener : list) {
				copy.add(type.cast(listener));
			}
		}
		return copy;
	}
}
