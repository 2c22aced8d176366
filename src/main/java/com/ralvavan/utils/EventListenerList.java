package com.ralvavan.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Listeners kept by type. getListeners returns a copy, so a listener may remove itself while the
 * list is walked.
 */
public class EventListenerList {

    private final List<Class<?>> _types = new ArrayList<>();
    private final List<EventListener> _listeners = new ArrayList<>();

    public synchronized <T extends EventListener> void add(Class<T> type, T listener) {
        if (listener == null)
            return;
        _types.add(type);
        _listeners.add(listener);
    }

    public synchronized <T extends EventListener> void remove(Class<T> type, T listener) {
        // Removes the last registration of this listener under this type.
        for (int i = _listeners.size() - 1; i >= 0; i--) {
            if (_types.get(i) == type && _listeners.get(i) == listener) {
                _types.remove(i);
                _listeners.remove(i);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends EventListener> T[] getListeners(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < _listeners.size(); i++) {
            if (_types.get(i) == type)
                result.add((T) _listeners.get(i));
        }
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }
}
