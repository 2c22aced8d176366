package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * A receiver of the gestures collected by the {@link EventWellLayout}. The wells are asked in
 * their registration order; the first one that handles a gesture keeps it until it ends.
 */
public interface ITouchEventWell {

    enum GestureType {
        OnDown, TouchUp, SingleTapUp, SingleTapUpConfirmed, LongPress, ScrollHorizontal, ScrollVertical, Scale
    }

    enum GestureDirection {
        NONE, LEFT, RIGHT, UP, DOWN
    }

    enum GestureReturn {
        Handled, NotHandled
    }

    /**
     * @param position position on screen
     * @return true if the gesture starting at this position is for this well
     */
    boolean isContainsGesture(Constants.Point position);

    boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point position);

    boolean endGesture(GestureType type, GestureDirection direction);

    /**
     * @param touchStartScale scale factor of the previous step
     * @param touchEndScale scale factor of this step
     * @param touchPointScreenX focus x on screen
     */
    GestureReturn scale(float touchStartScale, float touchEndScale, float touchPointScreenX);

    GestureReturn scrollHorizontal(MotionEvent e, float distanceX);

    GestureReturn scrollVertical(MotionEvent e, float distanceY);

    boolean fling(float velocityX, float velocityY);

    boolean isHandledScroll(GestureType type, GestureDirection direction);
}
