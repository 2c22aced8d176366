package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * Goes back a little below start before heading to the end: overshoot 1.70158 (about 10 %) ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Back implements EasingFunction {

    private static final float OVERSHOOT = 1.70158f;

    private static final Back INSTANCE = new Back();

    public static Back get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        float t = time / duration;
        return change * t * t * ((OVERSHOOT + 1) * t - OVERSHOOT) + start;
    }
}
