/*
 * Routes every touch on the reader through a GestureDetector and a ScaleGestureDetector, and turns
 * their callbacks into calls on registered ITouchEventWell objects, which are tried in order until
 * one accepts. The lazily created shared instance holds the two well lists, the well that owns the
 * current scroll, and the scaling flag. Each ACTION_DOWN resets that per-gesture state. A scroll
 * picks one target well on its first step and keeps it until up, cancel, a pinch or the removal of
 * that well. Taps, long presses and scale steps go to the first well that returns true or Handled.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared touch dispatcher of the reader. It turns the touches into gestures and hands them to the
 * registered wells: first the ones added with {@link #addViewToReceiveEvents} (layout elements,
 * newest first), then the ones added with {@link #addViewLastToReceiveEvents} (the pager). The
 * children still receive the raw touches. While desactivated, touches are swallowed.
 */
public class EventWellLayout extends FrameLayout {

    /**
     * getInstance builds this on first use and ignores the context it is given on later calls,
     * until releaseInstance clears it.
     */
    private static EventWellLayout _instance;

    /**
     * Wells added here are inserted at the front, while last wells are appended. orderedWells
     * joins the two lists, so every well here is tried before any last well.
     */
    private final List<ITouchEventWell> _wells = new ArrayList<ITouchEventWell>();
    private final List<ITouchEventWell> _lastWells = new ArrayList<ITouchEventWell>();

    private final GestureDetector _gestureDetector;
    private final ScaleGestureDetector _scaleDetector;

    private boolean _isActivated = true;

    /** Well holding the current scroll, and its type and direction. */
    private ITouchEventWell _scrollTarget;
    private GestureType _scrollType;
    /**
     * Stays NONE until the first scroll step of a gesture decides the direction.
     */
    private GestureDirection _scrollDirection = GestureDirection.NONE;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. Scroll targets are chosen by where the
     * finger went down, not where the scroll was detected.
     */
    private Constants.Point _downPoint = new Constants.Point();
    /**
     * Set by onScaleBegin and cleared only at the next ACTION_DOWN. Once a pinch has started,
     * scroll steps and flings are ignored for the rest of that gesture.
     */
    private boolean _isScaling;

    public static EventWellLayout getInstance(Context context) {
        if (_instance == null) {
            _instance = new EventWellLayout(context);
        }
        return _instance;
    }

    public EventWellLayout(Context context) {
        super(context);
        _gestureDetector = new GestureDetector(context, new GestureListener());
        _scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Drops the shared instance and its wells.
     */
    public void releaseInstance() {
        _wells.clear();
        _lastWells.clear();
        _scrollTarget = null;
        // The shared reference is cleared only when it points to this layout.
        if (_instance == this) {
            _instance = null;
        }
    }

    public void activate() {
        _isActivated = true;
    }

    public void desactivate() {
        _isActivated = false;
        // The scroll in progress is forgotten. Until activate is called, every touch is consumed
        // without reaching the wells or the children.
        _scrollTarget = null;
    }

    public boolean isActivated() {
        return _isActivated;
    }

    public void addViewToReceiveEvents(ITouchEventWell well) {
        if (well != null && !_wells.contains(well)) {
            // Inserting at index 0 puts the newest well first. A well that is already registered
            // keeps its place.
            _wells.add(0, well);
        }
    }

    public void addViewLastToReceiveEvents(ITouchEventWell well) {
        if (well != null && !_lastWells.contains(well)) {
            _lastWells.add(well);
        }
    }

    public void removeViewToReceiveEvents(ITouchEventWell well) {
        _wells.remove(well);
        _lastWells.remove(well);
        if (_scrollTarget == well) {
            _scrollTarget = null;
        }
    }

    private List<ITouchEventWell> orderedWells() {
        // A fresh copy is made on each call, so a well may add or remove wells during dispatch
        // without disturbing the loop.
        List<ITouchEventWell> all = new ArrayList<ITouchEventWell>(_wells);
        all.addAll(_lastWells);
        return all;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the touch as consumed, so nothing under this layout receives it.
        if (!_isActivated) {
            return true;
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            _scrollTarget = null;
            _scrollType = null;
            _scrollDirection = GestureDirection.NONE;
            _isScaling = false;
            _downPoint = new Constants.Point(ev.getRawX(), ev.getRawY());
        }
        // The scale detector runs first, so onScaleBegin can set _isScaling before the gesture
        // detector's onScroll handles the same event.
        _scaleDetector.onTouchEvent(ev);
        _gestureDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On up or cancel, TouchUp is first offered as a begin to the wells until one accepts.
            // The scroll target then gets endGesture with its own type, and TouchUp endGesture
            // calls go to the wells until one returns true.
            deliverBegin(GestureType.TouchUp, ev);
            endCurrentGesture(GestureType.TouchUp);
        }
        // The children get the raw event as well, and true is returned whatever they do with it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void endCurrentGesture(GestureType type) {
        if (_scrollTarget != null) {
            _scrollTarget.endGesture(_scrollType, _scrollDirection);
            _scrollTarget = null;
        }
        for (ITouchEventWell well : orderedWells()) {
            if (well.endGesture(type, _scrollDirection)) {
                break;
            }
        }
    }

    private boolean deliverBegin(GestureType type, MotionEvent e) {
        Constants.Point p = new Constants.Point(e.getRawX(), e.getRawY());
        for (ITouchEventWell well : orderedWells()) {
            if (well.beginGesture(type, GestureDirection.NONE, p)) {
                return true;
            }
        }
        return false;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            deliverBegin(GestureType.OnDown, e);
            // Returning true from onDown lets GestureDetector keep tracking this touch for taps,
            // scrolls and flings.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return deliverBegin(GestureType.SingleTapUp, e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return deliverBegin(GestureType.SingleTapUpConfirmed, e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            deliverBegin(GestureType.LongPress, e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (_isScaling) {
                return true;
            }
            if (_scrollType == null) {
                // Decided once per gesture. GestureDetector gives distance as the previous
                // position minus the current one, so a positive distanceX means the finger moved
                // left. For example, distanceX 8 and distanceY -3 give a horizontal scroll to the
                // LEFT; a tie counts as horizontal.
                boolean horizontal = Math.abs(distanceX) >= Math.abs(distanceY);
                _scrollType = horizontal ? GestureType.ScrollHorizontal : GestureType.ScrollVertical;
                if (horizontal) {
                    _scrollDirection = distanceX > 0 ? GestureDirection.LEFT : GestureDirection.RIGHT;
                } else {
                    _scrollDirection = distanceY > 0 ? GestureDirection.UP : GestureDirection.DOWN;
                }
                for (ITouchEventWell well : orderedWells()) {
                    // Last wells skip the containment test; other wells must contain the down
                    // point. Each must also handle this type and direction and accept
                    // beginGesture, and the first that does wins. If none does, the search is not
                    // repeated and the rest of this scroll reaches no well.
                    if ((_lastWells.contains(well) || well.isContainsGesture(_downPoint)) && well.isHandledScroll(_scrollType, _scrollDirection)
                            && well.beginGesture(_scrollType, _scrollDirection, _downPoint)) {
                        _scrollTarget = well;
                        break;
                    }
                }
            }
            if (_scrollTarget != null) {
                if (_scrollType == GestureType.ScrollHorizontal) {
                    // Only the delta along the chosen axis is forwarded, for the whole gesture.
                    _scrollTarget.scrollHorizontal(e2, distanceX);
                } else {
                    _scrollTarget.scrollVertical(e2, distanceY);
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (_scrollTarget != null && !_isScaling) {
                // A fling goes only to the scroll target, and never once a pinch has begun.
                return _scrollTarget.fling(velocityX, velocityY);
            }
            return false;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Cumulative scale since the current pinch began.
         */
        private float _lastScale = 1f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _isScaling = true;
            _lastScale = 1f;
            // A pinch takes over from a scroll in progress: the scroll's well gets its endGesture
            // first.
            if (_scrollTarget != null) {
                _scrollTarget.endGesture(_scrollType, _scrollDirection);
                _scrollTarget = null;
            }
            Constants.Point p = new Constants.Point(detector.getFocusX(), detector.getFocusY());
            for (ITouchEventWell well : orderedWells()) {
                if (well.beginGesture(GestureType.Scale, GestureDirection.NONE, p)) {
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors are multiplied together. For example, factors of 1.1 and then 1.2
            // produce the calls scale(1, 1.1) and then scale(1.1, 1.32).
            float scale = _lastScale * detector.getScaleFactor();
            for (ITouchEventWell well : orderedWells()) {
                if (well.scale(_lastScale, scale, detector.getFocusX()) == GestureReturn.Handled) {
                    break;
                }
            }
            // Updated even when no well handled the step, so the next step starts from the new
            // cumulative scale.
            _lastScale = scale;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Ends the pinch for the first well that returns true; _isScaling stays set until the
            // next ACTION_DOWN.
            for (ITouchEventWell well : orderedWells()) {
                if (well.endGesture(GestureType.Scale, GestureDirection.NONE)) {
                    break;
                }
            }
        }
    }
}
