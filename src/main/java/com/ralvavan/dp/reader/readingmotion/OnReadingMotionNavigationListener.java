package com.ralvavan.dp.reader.readingmotion;

/**
 * Told by the {@link ReadingMotionNavigator} while it moves from zone to zone.
 */
public interface OnReadingMotionNavigationListener {

    void onMoveToReadingMotion();

    void onRMNavigationEnded();
}
