/*
 * Turns a screen tap into page-relative coordinates of one LayoutContainer and scans the spread's
 * reading motions in list order for a zone whose scene rectangle holds the point. It then reports
 * the hit or the miss to each registered listener. detect is the entry point and uses toRelative
 * for the coordinates and sceneRect for each zone. ReadingMotionNavigator also uses the
 * package-visible sceneRect to resolve scene ids.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Scene;
import com.ralvavan.dp.reader.model.Spread;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the reading motion of a container's spread under a tap: the first one having a zone whose
 * scene contains the tapped point.
 */
public class ReadingMotionDetector {

    private final LayoutContainer _container;
    /**
     * addOnReadingMotionDetectorListener rejects null and duplicates, so each listener is called
     * once per detection.
     */
    private final List<OnReadingMotionDetectorListener> _listeners = new ArrayList<OnReadingMotionDetectorListener>();

    public ReadingMotionDetector(LayoutContainer container) {
        _container = container;
    }

    public void addOnReadingMotionDetectorListener(OnReadingMotionDetectorListener listener) {
        if (listener != null && !_listeners.contains(listener))
            _listeners.add(listener);
    }

    /**
     * @param screenPoint tapped point on screen
     * @return true when a reading motion is under the point
     */
    public boolean detect(Constants.Point screenPoint, boolean startGuidedNavigation) {
        // With no listener the scan is skipped and false is returned, even when a motion lies
        // under the point.
        if (_listeners.isEmpty())
            return false;
        Constants.Point relative = toRelative(screenPoint);
        Page page = _container.getPageModel();
        int indexRM = -1;
        ReadingMotion found = null;
        if (relative != null && page instanceof Spread && ((Spread) page).getReadingMotions() != null) {
            List<ReadingMotion> motions = ((Spread) page).getReadingMotions();
            // The outer loop stops at the first hit, so when scenes overlap the motion earliest in
            // the list wins. The inner break leaves the zone loop once a zone matches.
            for (int i = 0; i < motions.size() && found == null; i++) {
                for (ReadingZone zone : motions.get(i).getReadingZones()) {
                    Constants.Rect rect = sceneRect((Spread) page, zone.getSceneID());
                    if (rect != null && rect.contains(relative)) {
                        found = motions.get(i);
                        indexRM = i;
                        break;
                    }
                }
            }
        }
        // Listeners are called on a copy, so a listener that registers another one during the
        // callback does not alter the list being iterated.
        List<OnReadingMotionDetectorListener> listeners = new ArrayList<OnReadingMotionDetectorListener>(_listeners);
        if (found != null) {
            ReadingMotionDetectEvent event = new ReadingMotionDetectEvent(_container, relative, indexRM, found, startGuidedNavigation);
            for (OnReadingMotionDetectorListener l : listeners)
                l.onReadingMotionDetected(this, event);
        } else {
            for (OnReadingMotionDetectorListener l : listeners)
                l.onReadingMotionNotDetected(this);
        }
        return found != null;
    }

    /**
     * @return the point relative to the page (0..1), or null outside it
     */
    Constants.Point toRelative(Constants.Point screenPoint) {
        // getLocationOnScreen fills the container's top-left screen position, and the bounds
        // origin is subtracted on top of it. Example: location (100,200), origin (0,0), size
        // 800×600 and a tap at (500,500) give ((500-100)/800, (500-200)/600) = (0.5, 0.5).
        int[] location = new int[2];
        _container.getLocationOnScreen(location);
        Constants.Rect bounds = _container.getBounds();
        // An empty size would divide by zero, so null is returned here and detect treats it as a
        // miss.
        if (bounds.size.width <= 0 || bounds.size.height <= 0)
            return null;
        double x = (screenPoint.x - location[0] - bounds.origin.x) / bounds.size.width;
        double y = (screenPoint.y - location[1] - bounds.origin.y) / bounds.size.height;
        // Points exactly on an edge (0 or 1) still count as inside the page.
        if (x < 0 || x > 1 || y < 0 || y > 1)
            return null;
        return new Constants.Point(x, y);
    }

    /**
     * Linear search that returns the rect of the first scene whose id equals sceneId. It returns
     * null when the spread has no scenes, when sceneId is null or when no scene matches.
     */
    static Constants.Rect sceneRect(Spread spread, String sceneId) {
        if (spread.getScenes() != null && sceneId != null)
            for (Scene scene : spread.getScenes())
                if (sceneId.equals(scene.getId()))
                    return scene.getRect();
        return null;
    }
}
