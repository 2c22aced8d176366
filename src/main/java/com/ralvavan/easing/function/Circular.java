package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * Quarter of a circle ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Circular implements EasingFunction {

    private static final Circular INSTANCE = new Circular();

    public static Circular get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        float t = time / duration;
        return change * (1 - (float) Math.sqrt(1 - t * t)) + start;
    }
}
