package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Class which try to receive all gesture on the LayoutElement. In hierarchical of listener it serves to manage occurred gesture over others
 * on.
 */
public abstract class LayoutElementEventWellListener<T extends LayoutElement<?>> implements ITouchEventWell {

    /** LayoutELement which should receive the gesture. */
    protected T _layoutElement;

    /**
     * Create a new listener.
     * 
     * @param layoutElement LayoutElement which should receive the gesture.
     */
    public LayoutElementEventWellListener(T layoutElement) {
        _layoutElement = layoutElement;
    }

    /**
     * Gets the LayoutElement to where manage the gesture.
     * 
     * @return the LayoutElement
     */
    public T getLayoutElement() {
        return _layoutElement;
    }

    /**
     * Sets the LayoutElement to where manage the gesture.
     * 
     * @param layoutElement the LayoutElement
     */
    public void setLayoutElement(T layoutElement) {
        this._layoutElement = layoutElement;
    }

    /**
     * The null check must come first; the later calls would fail on a missing element. All
     * conditions are needed to claim the gesture.
     */
    @Override
    public boolean isContainsGesture(Constants.Point position) {
        // A hidden view could not receive the gesture (Contain and we leave)
        return (_layoutElement != null
                && _layoutElement.getRectInScreenPhone().contains(position)
                && getLayoutElement().getLayoutElementDescription().isUserInteractionEnable()
                && getLayoutElement().isShown() && !getLayoutElement().isBlockGesture());
    }

    @Override
    public boolean beginGesture(GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point position) {
        // Check if the gesture app with LayoutElement and run its tap actions on a single tap
        boolean returnValue = false;
        // Any gesture type landing on the element is claimed, even when no action runs. Only
        // SingleTapUp triggers the tap actions.
        if (isContainsGesture(position)) {
            returnValue = true;
            if (type.equals(GestureType.SingleTapUp)) {
                // Tap actions run only while the remaining count is positive and there is
                // something to run. onTapActionExecuted is reported after they run.
                if (_layoutElement.getNumberOfTimesOnTapActionsShouldBeExecuted() > 0 && !_layoutElement.getOnTapActions().isEmpty()) {
                    _layoutElement.performOnAveActions(_layoutElement.getOnTapActions());
                    _layoutElement.onTapActionExecuted();
                }
            }
        }

        return returnValue;
    }

    /**
     * This listener never consumes gesture ends, scales, scrolls or flings, so those still reach
     * the other wells.
     */
    @Override
    public boolean endGesture(GestureType type, ITouchEventWell.GestureDirection direction) {
        return false;
    }

    @Override
    public GestureReturn scale(float touchStartScale, float touchEndScale, float touchPointScreenX) {
        return GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
        return GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
        return GestureReturn.NotHandled;
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public String toString() {
        return "(" + getClass() + ", LEid: " + getLayoutElement().getLayoutElementDescription().getID() + ")";
    }
}
