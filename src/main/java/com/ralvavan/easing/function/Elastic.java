package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * Growing oscillation, like a released spring played backwards: period 0.3 of the duration ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Elastic implements EasingFunction {

    private static final Elastic INSTANCE = new Elastic();

    public static Elastic get() {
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
        float t = time / duration - 1;
        double period = 0.3;
        return -change * (float) (Math.pow(2, 10 * t) * Math.sin((t - period / 4) * (2 * Math.PI) / period)) + start;
    }
}
