/*
 * Singleton that guides reading on one LayoutContainer at a time. The start paths
 * (startWithReadingMotion, initRMotionForGoToScene, goToFirstRM, resume) set the container, the
 * motion list and the motion and zone indexes, then call goToZone. goToZone masks the zone's scene
 * rect, animates to it scaled by the zoom factor, and notifies both listeners. next and previous
 * step through the zones and across motions, calling end past either extreme; end stops navigation
 * and reports the end. _animationRunning is set by goToZone and cleared by stop or by the
 * animation callbacks.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * Guided reading: moves a page zone by zone along its reading motions (each zone is a scene of
 * the spread), zooming on the zone and masking the rest, and goes on with the next motion of the
 * spread at the end of one.
 */
public class ReadingMotionNavigator implements AnimationMultiple.AnimationMultipleListener {

    public enum ReadingMotionDirection {
        FORWARD, BACKWARD
    }

    /**
     * Starting from 1 the factor can rise three times (1.25, 1.5625, 1.953) before 2.44 exceeds
     * ZOOM_MAX. It can fall three times (0.8, 0.64, 0.512) before 0.4096 drops below ZOOM_MIN.
     */
    private static final double ZOOM_STEP = 1.25;
    private static final double ZOOM_MIN = 0.5;
    private static final double ZOOM_MAX = 2.0;

    private static ReadingMotionNavigator _instance;

    /**
     * Source of the current container for the go-to-scene paths, and of the document's scene-rect
     * map that is used when a spread lacks a scene.
     */
    private ReaderView _controller;
    private OnReadingMotionNavigationListener _listener;
    /**
     * Second listener that receives the same two callbacks as _listener, each time right after it.
     */
    private OnReadingMotionNavigationListener _listenerReflow;
    /**
     * Handed to the container before every move in goToZone.
     */
    private int _bottomOffset;

    private LayoutContainer _container;
    private List<ReadingMotion> _motions = new ArrayList<ReadingMotion>();
    /**
     * -1 means no motion is selected; getCurrentReadingMotion returns null for any index outside
     * the list.
     */
    private int _indexRM = -1;
    private int _indexZone = -1;
    private boolean _running;
    private boolean _animationRunning;
    private double _zoomFactor = 1;
    /**
     * While this is 0 or negative, startSmartZooming does nothing.
     */
    private double _scaleReference = 0;

    public static synchronized ReadingMotionNavigator getInstance() {
        if (_instance == null) {
            _instance = new ReadingMotionNavigator();
        }
        return _instance;
    }

    public void setController(ReaderView controller) {
        _controller = controller;
        // Swapping the controller stops navigation and drops the container, but keeps the indexes
        // and motion list; resume needs a container again before it can move.
        _running = false;
        _container = null;
    }

    public void setOnReadingMotionNavigationListener(OnReadingMotionNavigationListener listener) {
        _listener = listener;
    }

    public void setOnReadingMotionNavigationListenerReflow(OnReadingMotionNavigationListener listener) {
        _listenerReflow = listener;
    }

    public void setBottomOffset(int offset) {
        _bottomOffset = offset;
    }

    public ReadingMotion getCurrentReadingMotion() {
        return _indexRM >= 0 && _indexRM < _motions.size() ? _motions.get(_indexRM) : null;
    }

    public boolean isRunning() {
        return _running;
    }

    public boolean isAnimationIsRunning() {
        return _animationRunning;
    }

    public void initializeScaleReference(double scale) {
        _scaleReference = scale;
    }

    // *** start ***

    public void initializeWithReadingMotion(LayoutContainer container, int indexRM) {
        // Only sets state: the zone is 0 and the zoom factor 1, and nothing is started or moved
        // until a caller sets _running and calls goToZone.
        _container = container;
        _motions = motionsOf(container);
        _indexRM = indexRM;
        _indexZone = 0;
        _zoomFactor = 1;
    }

    public void startWithReadingMotion(LayoutContainer container, Constants.Point target, int indexRM, ReadingMotionDirection direction) {
        initializeWithReadingMotion(container, indexRM);
        ReadingMotion rm = getCurrentReadingMotion();
        if (rm == null)
            return;
        // Example: a target inside the scene of zone 2 starts there. A target outside every zone,
        // going BACKWARD through a motion of 5 zones, starts at zone 4.
        int zone = zoneAt(rm, target);
        if (zone < 0)
            zone = direction == ReadingMotionDirection.BACKWARD ? rm.getReadingZones().size() - 1 : 0;
        _indexZone = zone;
        _running = true;
        goToZone();
    }

    public void startWithReadingMotionWithoutReadingNextSplitedRZ(LayoutContainer container, Constants.Point target, int indexRM) {
        // Same as a FORWARD start, so a target outside every zone begins at zone 0.
        startWithReadingMotion(container, target, indexRM, ReadingMotionDirection.FORWARD);
    }

    /**
     * Zooms at the reference scale around a point of the page (relative 0..1), without guiding.
     */
    public void startSmartZooming(Constants.Point target, LayoutContainer container) {
        Page page = container.getPageModel();
        if (page == null || page.getSize() == null || _scaleReference <= 0 || target == null)
            return;
        // Page fraction that fits in the container at the reference scale. Example: a 1000 px wide
        // container, scale 2 and page width 1000 give w = 0.5, a rect half the page wide centred
        // on the target; the rect is not clamped to 0..1.
        double w = container.getWidth() / (_scaleReference * page.getSize().width);
        double h = container.getHeight() / (_scaleReference * page.getSize().height);
        Constants.Rect zone = new Constants.Rect(target.x - w / 2, target.y - h / 2, w, h);
        // Always scale 1.0, so _zoomFactor is ignored; no mask is set and _running is unchanged.
        container.getAnimationsManager().startAnimationMoveToRect(zone, 1.0);
    }

    /**
     * Starts the motion of the list that reads the scene, at the scene; without one, shows the
     * scene.
     */
    public void initRMotionForGoToScene(String sceneId, List<ReadingMotion> readingMotions) {
        // Starts at the first zone, in list order, whose scene is sceneId, with the zoom factor
        // reset to 1. When no zone matches, it falls back to the Rect overload with the scene's
        // rect.
        if (_controller == null || sceneId == null)
            return;
        LayoutContainer container = _controller.getCurrentLayoutContainer();
        if (container == null)
            return;
        if (readingMotions != null) {
            for (int i = 0; i < readingMotions.size(); i++) {
                List<ReadingZone> zones = readingMotions.get(i).getReadingZones();
                for (int z = 0; z < zones.size(); z++) {
                    if (sceneId.equals(zones.get(z).getSceneID())) {
                        _container = container;
                        _motions = readingMotions;
                        _indexRM = i;
                        _indexZone = z;
                        _zoomFactor = 1;
                        _running = true;
                        goToZone();
                        return;
                    }
                }
            }
        }
        // Recursion ends: the Rect overload returns here only with the spread's list when that
        // list holds the scene, and that call then finds it and returns.
        initRMotionForGoToScene(sceneId, sceneRect(container, sceneId));
    }

    /**
     * Starts the motion of the current spread that reads the scene; without one, zooms on the
     * scene rect.
     */
    public void initRMotionForGoToScene(String sceneId, Constants.Rect sceneRect) {
        if (_controller == null)
            return;
        LayoutContainer container = _controller.getCurrentLayoutContainer();
        if (container == null)
            return;
        List<ReadingMotion> motions = motionsOf(container);
        // The identity test skips the search when the spread's list is already the active one, so
        // the call goes straight to the plain zoom.
        if (sceneId != null && !motions.isEmpty() && motions != _motions) {
            for (ReadingMotion rm : motions) {
                for (ReadingZone zone : rm.getReadingZones()) {
                    if (sceneId.equals(zone.getSceneID())) {
                        initRMotionForGoToScene(sceneId, motions);
                        return;
                    }
                }
            }
        }
        if (sceneRect != null) {
            // Zooms on the scene without a mask and without touching _running or the indexes.
            container.getAnimationsManager().startAnimationMoveToRect(sceneRect, 1.0);
        }
    }

    // *** moves ***

    public boolean isAvailableNext() {
        ReadingMotion rm = getCurrentReadingMotion();
        // True while a later zone exists in this motion or a later motion exists in the list.
        return _running && rm != null && (_indexZone + 1 < rm.getReadingZones().size() || _indexRM + 1 < _motions.size());
    }

    public boolean isAvailablePrevious() {
        return _running && getCurrentReadingMotion() != null && (_indexZone > 0 || _indexRM > 0);
    }

    public boolean isAvailableIncreaseZoom() {
        // Checks the factor the next step would produce; see ZOOM_STEP for the resulting number of
        // steps.
        return _running && _zoomFactor * ZOOM_STEP <= ZOOM_MAX;
    }

    public boolean isAvailableDecreaseZoom() {
        return _running && _zoomFactor / ZOOM_STEP >= ZOOM_MIN;
    }

    public void next() {
        ReadingMotion rm = getCurrentReadingMotion();
        if (!_running || rm == null)
            return;
        // Zone first, then the next motion from its zone 0. The zoom factor carries over, and past
        // the last zone of the last motion, end stops and notifies.
        if (_indexZone + 1 < rm.getReadingZones().size()) {
            _indexZone++;
        } else if (_indexRM + 1 < _motions.size()) {
            _indexRM++;
            _indexZone = 0;
        } else {
            end();
            return;
        }
        goToZone();
    }

    public void previous() {
        if (!_running || getCurrentReadingMotion() == null)
            return;
        if (_indexZone > 0) {
            _indexZone--;
        } else if (_indexRM > 0) {
            _indexRM--;
            // Lands on the last zone of the previous motion; Math.max gives 0 for a motion without
            // zones, and goToZone then returns without moving.
            _indexZone = Math.max(0, getCurrentReadingMotion().getReadingZones().size() - 1);
        } else {
            end();
            return;
        }
        goToZone();
    }

    public void goToFirstRM() {
        if (getCurrentReadingMotion() == null)
            return;
        // Keeps _indexRM and returns to zone 0 of the current motion, restarting navigation if it
        // was stopped.
        _indexZone = 0;
        _running = true;
        goToZone();
    }

    /**
     * Goes back to the zone where the navigation stopped.
     *
     * @return false when there is none
     */
    public boolean resume() {
        // Works after stop because stop keeps the container and both indexes.
        if (_container == null || getCurrentReadingMotion() == null || _indexZone < 0)
            return false;
        _running = true;
        goToZone();
        return true;
    }

    public void stop() {
        if (_running && _container != null) {
            // The mask is removed only while running; listeners are not told, unlike end.
            _container.removeMask();
        }
        _running = false;
        _animationRunning = false;
    }

    public void increaseZoom() {
        // A zoom change replays goToZone at the same zone, which also notifies both listeners
        // again.
        if (isAvailableIncreaseZoom()) {
            _zoomFactor *= ZOOM_STEP;
            goToZone();
        }
    }

    public void decreaseZoom() {
        if (isAvailableDecreaseZoom()) {
            _zoomFactor /= ZOOM_STEP;
            goToZone();
        }
    }

    private void end() {
        // stop runs first, so listeners already see isRunning() false when told of the end.
        stop();
        if (_listener != null)
            _listener.onRMNavigationEnded();
        if (_listenerReflow != null)
            _listenerReflow.onRMNavigationEnded();
    }

    private void goToZone() {
        ReadingMotion rm = getCurrentReadingMotion();
        // An index out of range returns early, with no move and no listener call.
        if (rm == null || _container == null || _indexZone < 0 || _indexZone >= rm.getReadingZones().size())
            return;
        Constants.Rect rect = sceneRect(_container, rm.getReadingZones().get(_indexZone).getSceneID());
        // With no rect there is no mask and no animation, but the listeners are still notified of
        // the move.
        if (rect != null) {
            _container.setBottomOffset(_bottomOffset);
            _container.setMask(rect);
            LayoutContainerAnimManager anim = _container.getAnimationsManager();
            // Registering here lets the end or stop callbacks below clear _animationRunning.
            anim.setAnimationMultipleListener(this);
            _animationRunning = true;
            anim.startAnimationMoveToRect(rect, _zoomFactor);
        }
        if (_listener != null)
            _listener.onMoveToReadingMotion();
        if (_listenerReflow != null)
            _listenerReflow.onMoveToReadingMotion();
    }

    // *** helpers ***

    private static List<ReadingMotion> motionsOf(LayoutContainer container) {
        Page page = container != null ? container.getPageModel() : null;
        // Returns the spread's own list rather than a copy, which the identity test in the Rect
        // overload relies on; otherwise a fresh empty list.
        if (page instanceof Spread && ((Spread) page).getReadingMotions() != null)
            return ((Spread) page).getReadingMotions();
        return new ArrayList<ReadingMotion>();
    }

    private Constants.Rect sceneRect(LayoutContainer container, String sceneId) {
        Page page = container.getPageModel();
        Constants.Rect rect = page instanceof Spread ? ReadingMotionDetector.sceneRect((Spread) page, sceneId) : null;
        // Scenes of the spread win; only when none matches is the document-wide map consulted by
        // id.
        if (rect == null && _controller != null && sceneId != null)
            rect = _controller.getAVEDocument().getSceneRect().get(sceneId);
        return rect;
    }

    /**
     * @return the index of the zone of the motion whose scene holds the point, or -1
     */
    private int zoneAt(ReadingMotion rm, Constants.Point target) {
        if (target == null || _container == null)
            return -1;
        List<ReadingZone> zones = rm.getReadingZones();
        // The first zone in order whose rect holds the point wins.
        for (int i = 0; i < zones.size(); i++) {
            Constants.Rect rect = sceneRect(_container, zones.get(i).getSceneID());
            if (rect != null && rect.contains(target))
                return i;
        }
        return -1;
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {
        // Clears the flag but leaves this object registered on the animation manager.
        _animationRunning = false;
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        // sender is cast because only the LayoutContainerAnimManager set in goToZone registers
        // this listener; unregistering it keeps later animations from calling back here.
        _animationRunning = false;
        ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
    }
}
