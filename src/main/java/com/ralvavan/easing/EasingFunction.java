package com.ralvavan.easing;

/**
 * An easing equation.
 */
public interface EasingFunction {

    /**
     * @param time
     *            time progression, from {@code 0} to {@code duration}.
     * @param start
     *            start value.
     * @param change
     *            change to apply on {@code start}.
     * @param duration
     *            duration of the animation.
     * @return the value at {@code time}: {@code start} at {@code 0}, {@code start + change} at
     *         {@code duration}.
     */
    float ease(float time, float start, float change, float duration);
}
