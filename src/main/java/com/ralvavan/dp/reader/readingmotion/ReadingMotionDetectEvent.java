/*
 * Immutable value that ReadingMotionDetector passes to its listeners when a tap lands on a reading
 * motion. It carries the container, the tapped point in page-relative coordinates, the motion and
 * its position in the spread's list, and the caller's guided-navigation flag.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * A reading motion found under a tap.
 */
public class ReadingMotionDetectEvent {

    private final LayoutContainer _layoutContainer;
    private final Constants.Point _pTarget;
    /**
     * Position of the motion in the spread's getReadingMotions() list, which is the same list that
     * ReadingMotionNavigator indexes when started with this value.
     */
    private final int _indexRM;
    private final ReadingMotion _readingMotion;
    /**
     * Not used by the detector itself; it copies this flag unchanged from the argument of detect.
     */
    private final boolean _startGuidedNavigation;

    /**
     * @param pTarget tapped point, relative to the page (0..1)
     */
    public ReadingMotionDetectEvent(LayoutContainer layoutContainer, Constants.Point pTarget, int indexRM, ReadingMotion readingMotion, boolean startGuidedNavigation) {
        _layoutContainer = layoutContainer;
        _pTarget = pTarget;
        _indexRM = indexRM;
        _readingMotion = readingMotion;
        _startGuidedNavigation = startGuidedNavigation;
    }

    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }

    public Constants.Point getPTarget() {
        return _pTarget;
    }

    public int getIndexRM() {
        return _indexRM;
    }

    public ReadingMotion getReadingMotion() {
        return _readingMotion;
    }

    public boolean getStartGuidedNavigation() {
        return _startGuidedNavigation;
    }
}
