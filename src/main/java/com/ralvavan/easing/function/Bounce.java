package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingFunction;

/**
 * Bounces on the start value, higher each time, before reaching the end ("in" form; see {@link com.ralvavan.easing.EaseWrapper} for the others).
 */
public class Bounce implements EasingFunction {

    private static final Bounce INSTANCE = new Bounce();

    public static Bounce get() {
        return INSTANCE;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        return change - bounceOut(1 - time / duration) * change + start;
    }

    /**
     * Height reached at {@code t} (0 to 1) by a ball falling to 1 and bouncing three times there.
     */
    private static float bounceOut(float t) {
        if (t < 1 / 2.75f) {
            return 7.5625f * t * t;
        }
        if (t < 2 / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        }
        if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        }
        t -= 2.625f / 2.75f;
        return 7.5625f * t * t + 0.984375f;
    }
}
