package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * Speed grows with time: t^2 ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Quadratic implements EasingFunction {

    private static final Quadratic INSTANCE = new Quadratic();

    public static Quadratic get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        float t = time / duration;
        return change * t * t + start;
    }
}
