package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * Doubles every tenth of the duration; exact at both ends ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Exponential implements EasingFunction {

    private static final Exponential INSTANCE = new Exponential();

    public static Exponential get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        if (time <= 0) {
            return start;
        }
        if (time >= duration) {
            return start + change;
        }
        return change * (float) Math.pow(2, 10 * (time / duration - 1)) + start;
    }
}
