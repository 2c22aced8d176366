/*
 * Cubic ease-in: the value grows with the cube of the elapsed fraction, so halfway gives start
 * plus change / 8.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * t^3 ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Cubic implements EasingFunction {

    private static final Cubic INSTANCE = new Cubic();

    public static Cubic get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        float t = time / duration;
        return change * t * t * t + start;
    }
}
