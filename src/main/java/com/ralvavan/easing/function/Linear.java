package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * Constant speed ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Linear implements EasingFunction {

    private static final Linear INSTANCE = new Linear();

    public static Linear get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        return change * time / duration + start;
    }
}
