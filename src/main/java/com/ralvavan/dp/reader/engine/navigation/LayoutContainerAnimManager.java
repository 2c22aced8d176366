/*
 * Moves a container's scale and translation from their current values to the target that
 * computeTransformForZone gives for a zone. The move is either applied at once or run through
 * AnimationMultiple over three values (scale, tx, ty), with each frame applied through
 * applyTransform. Starting a move stops the running one. Events go to one outside listener with
 * this manager as sender, and every end also dispatches the container's animation-ended event.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.AnimationMultiple;

/**
 * Animates the zoom and position of a container's content. The listener receives this manager as
 * the sender of its events.
 */
public class LayoutContainerAnimManager implements AnimationMultiple.AnimationMultipleListener {

    /**
     * Used by the two-argument overload and by goToPage when animating.
     */
    static final int DEFAULT_DURATION = 400;

    private final LayoutContainer _container;
    private AnimationMultiple _animation;
    private AnimationMultiple.AnimationMultipleListener _listener;

    public LayoutContainerAnimManager(LayoutContainer container) {
        _container = container;
    }

    public boolean isRunning() {
        return _animation != null && _animation.isAnimationRunning();
    }

    public void setAnimationMultipleListener(AnimationMultiple.AnimationMultipleListener listener) {
        _listener = listener;
    }

    /**
     * Moves the content so that the relative zone (0..1 of the page) is centred, at the zoom that
     * fits the zone times scale.
     */
    public void startAnimationMoveToRect(Constants.Rect zone, double scale) {
        startAnimationMoveToRect(zone, scale, DEFAULT_DURATION);
    }

    void startAnimationMoveToRect(Constants.Rect zone, double scale, int duration) {
        // The old animation is stopped first so its frames cannot fight the new move. Its listener
        // is removed before stopping, so nothing it raises while stopping is forwarded.
        stop();
        if (_container.getPageModel() == null || zone == null)
            return;
        float[] target = _container.computeTransformForZone(zone, scale);
        Constants.Rect bounds = _container.getBounds();
        float[] from = new float[] { (float) _container.getScale(), bounds.origin.x, bounds.origin.y };
        // A zero or negative duration applies the target at once and fires started and ended with
        // a null sender, which skips the final-value step in onAnimationMultipleEnded.
        if (duration <= 0) {
            _container.applyTransform(target[0], target[1], target[2]);
            onAnimationMultipleStarted(null);
            onAnimationMultipleEnded(null);
            return;
        }
        _animation = new AnimationMultiple(from, target, from.clone(), duration);
        _animation.addAnimationMultipleListener(this);
        _animation.startAnimation();
    }

    void stop() {
        if (_animation != null) {
            _animation.removeAnimationMultipleListener(this);
            _animation.stopAnimation();
            _animation = null;
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {
        if (_listener != null)
            _listener.onAnimationMultipleStarted(this);
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
        _container.applyTransform(values[0], values[1], values[2]);
        if (_listener != null)
            _listener.onAnimationMultipleChanged(this, values);
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {
        if (_listener != null)
            _listener.onAnimationMultipleStopped(this);
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        // When an animation ends by itself, its final values are applied, so the content lands
        // exactly on the target. The animation is then released, which makes isRunning false.
        if (sender != null && _animation != null) {
            float[] end = new float[] { _animation.getFinalVal(0), _animation.getFinalVal(1), _animation.getFinalVal(2) };
            _container.applyTransform(end[0], end[1], end[2]);
            _animation = null;
        }
        AnimationMultiple.AnimationMultipleListener listener = _listener;
        if (listener != null)
            listener.onAnimationMultipleEnded(this);
        // This is reached for immediate moves too, so observers of the container see an end event
        // after every completed move.
        _container.performAnimationEnded();
    }
}
