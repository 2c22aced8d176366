package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that can't go in an intent (managers, views' models...) to an activity about to be
 * started: the caller puts them under the activity's class, the activity reads them back in onCreate.
 * The values stay until the next putExtras for the same class, so a re-created activity finds them again.
 */
public class ActivityExtraReference {

	private static ActivityExtraReference _instance;

	private final Map<Class<?>, Object[]> _extras = new HashMap<Class<?>, Object[]>();

	public static synchronized ActivityExtraReference getInstance() {
		if (_instance == null)
			_instance = new ActivityExtraReference();
		return _instance;
	}

	public synchronized void putExtras(Class<?> activityClass, Object... values) {
		_extras.put(activityClass, values);
	}

	/**
	 * @return the values in the order they were put, or null when none were put for this class
	 */
	public synchronized Object[] getExtras(Class<?> activityClass) {
		return _extras.get(activityClass);
	}

	/**
	 * @return the first value put for this class, or null
	 */
	public synchronized Object getExtra(Class<?> activityClass) {
		Object[] values = _extras.get(activityClass);
		return values == null || values.length == 0 ? null : values[0];
	}
}
