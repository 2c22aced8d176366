/*
 * Quintic ease-in: the fifth power of the elapsed fraction, so halfway gives start plus change /
 * 32 and the end start plus change.
 */
package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * t^5 ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Quintic implements EasingFunction {

    private static final Quintic INSTANCE = new Quintic();

    public static Quintic get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        float t = time / duration;
        return change * t * t * t * t * t + start;
    }
}
