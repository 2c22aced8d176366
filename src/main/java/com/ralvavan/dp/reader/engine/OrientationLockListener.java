package com.ralvavan.dp.reader.engine;

/**
 * Dispatched by layout elements that need the screen orientation held (e.g. accelerometer scenes).
 */
public interface OrientationLockListener {

    void onOrientationLocked();

    void onOrientationUnlocked();
}
