package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * Quarter of a cosine wave ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Sine implements EasingFunction {

    private static final Sine INSTANCE = new Sine();

    public static Sine get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        return change - change * (float) Math.cos(time / duration * (Math.PI / 2)) + start;
    }
}
