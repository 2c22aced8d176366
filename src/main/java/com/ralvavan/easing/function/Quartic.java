/*
 * Quartic ease-in: the value grows with the fourth power of the elapsed fraction, so halfway
 * reaches start plus change / 16.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * t^4 ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Quartic implements EasingFunction {

    private static final Quartic INSTANCE = new Quartic();

    public static Quartic get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        // A zero duration makes this fraction infinite or NaN.
        float t = time / duration;
        return change * t * t * t * t + start;
    }
}
