package com.ralvavan.easing;

/**
 * Turns an "in" easing function (slow start) into its "in", "out" or "in-out" form.
 * <ul>
 * <li>1 = in: the function as it is;</li>
 * <li>2 = out: the function played backwards and upside down (slow end);</li>
 * <li>3 = in-out: "in" on the first half of the duration, "out" on the second half.</li>
 * </ul>
 */
public class EaseWrapper implements EasingFunction {

    private final EasingFunction easeIn;

    private final int type;

    public EaseWrapper(EasingFunction easeIn, int type) {
        this.easeIn = easeIn;
        this.type = type;
    }

    @Override
    public float ease(float time, float start, float change, float duration) {
        switch (type) {
            case 2:
                return start + change - easeIn.ease(duration - time, 0, change, duration);
            case 3:
                if (time < duration / 2) {
                    return start + easeIn.ease(time * 2, 0, change, duration) / 2;
                }
                return start + change - easeIn.ease(duration * 2 - time * 2, 0, change, duration) / 2;
            default:
                return easeIn.ease(time, start, change, duration);
        }
    }
}
