package com.ralvavan.easing;

import com.ralvavan.easing.function.Back;
import com.ralvavan.easing.function.Bounce;
import com.ralvavan.easing.function.Circular;
import com.ralvavan.easing.function.Cubic;
import com.ralvavan.easing.function.Elastic;
import com.ralvavan.easing.function.Exponential;
import com.ralvavan.easing.function.Linear;
import com.ralvavan.easing.function.Quadratic;
import com.ralvavan.easing.function.Quartic;
import com.ralvavan.easing.function.Quintic;
import com.ralvavan.easing.function.Sine;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class offers a clean and lightweight alternative to {@link android.animation.TimeInterpolator TimeInterpolators} to provide quick
 * access to a bunch of {@code TimeInterpolators} easing function for animations ("in", "out", or "in-out").
 * </p>
 * 
 * <p>
 * The easy way to create a custom {@code Easing} is to create an {@code Easing} object with a name and an easing function included in your
 * new {@code Easing} class.
 * </p>
 * 
 * <p>
 * Example :
 * 
 * <pre>
 * ...
 * Easing myCustomEasing = Easing.create(&quot;MyCustomEasing&quot;, new EaseWrapper(MyCustomEasingEase.get(), 3));
 * ...
 * </pre>
 * 
 * </p>
 * 
 * @see EasingFunction
 * @see EaseWrapper
 */
public class Easing {

    /**
     * The list of all easings created.
     */
    private static final List<Easing> EASINGS = new ArrayList<>();

    // EaseWrapper types: 1 = in, 2 = out, 3 = in-out
    public static final Easing BACK_IN = create("backIn", new EaseWrapper(Back.get(), 1));

    /**
     * Static initializers run in textual order, so EASINGS must stay declared above these
     * constants; otherwise create() would add to a null list.
     */
    public static final Easing BACK_OUT = create("backOut", new EaseWrapper(Back.get(), 2));

    public static final Easing BACK_IN_OUT = create("backInOut", new EaseWrapper(Back.get(), 3));

    public static final Easing BOUNCE_IN = create("bounceIn", new EaseWrapper(Bounce.get(), 1));

    public static final Easing BOUNCE_OUT = create("bounceOut", new EaseWrapper(Bounce.get(), 2));

    public static final Easing BOUNCE_IN_OUT = create("bounceInOut", new EaseWrapper(Bounce.get(), 3));

    public static final Easing CIRCULAR_IN = create("circularIn", new EaseWrapper(Circular.get(), 1));

    public static final Easing CIRCULAR_OUT = create("circularOut", new EaseWrapper(Circular.get(), 2));

    public static final Easing CIRCULAR_IN_OUT = create("circularInOut", new EaseWrapper(Circular.get(), 3));

    public static final Easing CUBIC_IN = create("cubicIn", new EaseWrapper(Cubic.get(), 1));

    public static final Easing CUBIC_OUT = create("cubicOut", new EaseWrapper(Cubic.get(), 2));

    public static final Easing CUBIC_IN_OUT = create("cubicInOut", new EaseWrapper(Cubic.get(), 3));

    public static final Easing ELASTIC_IN = create("elasticIn", new EaseWrapper(Elastic.get(), 1));

    public static final Easing ELASTIC_OUT = create("elasticOut", new EaseWrapper(Elastic.get(), 2));

    public static final Easing ELASTIC_IN_OUT = create("elasticInOut", new EaseWrapper(Elastic.get(), 3));

    public static final Easing EXPONENTIAL_IN = create("exponentialIn", new EaseWrapper(Exponential.get(), 1));

    public static final Easing EXPONENTIAL_OUT = create("exponentialOut", new EaseWrapper(Exponential.get(), 2));

    public static final Easing EXPONENTIAL_IN_OUT = create("exponentialInOut", new EaseWrapper(Exponential.get(), 3));

    public static final Easing LINEAR_IN = create("linearIn", new EaseWrapper(Linear.get(), 1));

    /**
     * Linear has no in/out variant, so these aliases are the same object with name "linearIn" and
     * one id, and add no entries.
     */
    public static final Easing LINEAR = LINEAR_IN;

    public static final Easing LINEAR_OUT = LINEAR_IN;

    public static final Easing LINEAR_IN_OUT = LINEAR_IN;

    public static final Easing QUADRATIC_IN = create("quadraticIn", new EaseWrapper(Quadratic.get(), 1));

    public static final Easing QUADRATIC_OUT = create("quadraticOut", new EaseWrapper(Quadratic.get(), 2));

    public static final Easing QUADRATIC_IN_OUT = create("quadraticInOut", new EaseWrapper(Quadratic.get(), 3));

    public static final Easing QUARTIC_IN = create("quarticIn", new EaseWrapper(Quartic.get(), 1));

    public static final Easing QUARTIC_OUT = create("quarticOut", new EaseWrapper(Quartic.get(), 2));

    public static final Easing QUARTIC_IN_OUT = create("quarticInOut", new EaseWrapper(Quartic.get(), 3));

    public static final Easing QUINTIC_IN = create("quinticIn", new EaseWrapper(Quintic.get(), 1));

    public static final Easing QUINTIC_OUT = create("quinticOut", new EaseWrapper(Quintic.get(), 2));

    public static final Easing QUINTIC_IN_OUT = create("quinticInOut", new EaseWrapper(Quintic.get(), 3));

    public static final Easing SINE_IN = create("sineIn", new EaseWrapper(Sine.get(), 1));

    public static final Easing SINE_OUT = create("sineOut", new EaseWrapper(Sine.get(), 2));

    public static final Easing SINE_IN_OUT = create("sineInOut", new EaseWrapper(Sine.get(), 3));

    /**
     * The id of the current Easing.
     */
    private int id = EASINGS.size();

    /**
     * The name of the current Easing.
     */
    private String name;

    /**
     * The {@link EasingFunction easing function} of the current {@code Easing}.
     */
    private EasingFunction ease;

    /**
     * Creates a new Easing.
     * 
     * @param name
     *            name of the current Easing.
     * @param ease
     *            easing function of the current Easing.
     */
    private Easing(String name, EasingFunction ease) {
        super();
        this.name = name;
        this.ease = ease;
        // The id field initializer read EASINGS.size() before this add, so id equals this easing's
        // index and get(id) returns it.
        EASINGS.add(this);
    }

    /**
     * Shortcut to get an easing current value according to the current Easing parameters.
     * 
     * @param time
     *            time progression.<br>
     *            <i>should begin at {@code 0} and increase over {@code duration}</i>
     * @param start
     *            start value.
     * @param change
     *            change to apply on {@code start}.
     * @param duration
     *            duration of the animation.
     * @return an easing current value which is not a position but a value.
     * 
     * @see EasingFunction#ease(float, float, float, float)
     */
    public float ease(float time, float start, float change, float duration) {
        return ease.ease(time, start, change, duration);
    }

    /**
     * Get the id of the Easing.
     * 
     * @return a unique id.
     */
    public final int getId() {
        return id;
    }

    /**
     * @see #getId()
     */
    public final int ordinal() {
        return getId();
    }

    /**
     * Get the name of the Easing.
     * 
     * @return a unique name.
     */
    public final String getName() {
        return name;
    }

    /**
     * @see #getName()
     */
    public final String name() {
        return getName();
    }

    /**
     * @see #getName()
     */
    @Override
    public String toString() {
        return name();
    }

    /**
     * Returns an existing Easing, or creates a new one.
     * 
     * @param name
     *            existing or to create name.
     * @param ease
     *            easing function of the Easing.
     * @return a new Easing or the found one.
     * @see #get(String)
     */
    public final static synchronized Easing create(String name, EasingFunction ease) {
        // Names match case-insensitively, so create("BACKIN", f) returns the existing backIn and
        // ignores f.
        Easing easing = get(name);
        return easing == null ? new Easing(name, ease) : easing;
    }

    /**
     * Gets the corresponding Easing for the given id, or throws an IndexOutOfBoundsException.
     * 
     * @param id
     *            id of the expected Easing.
     * @return the corresponding Easing.
     */
    public final static Easing get(int id) {
        return EASINGS.get(id);
    }

    /**
     * Gets the corresponding Easing for the given name, or returns null.
     * 
     * @param name
     *            name of the expected Easing.
     * @return the corresponding Easing or null if not found.
     */
    public final static Easing get(String name) {
        for (Easing easing : EASINGS) {
            // A null name throws NullPointerException here; the first match in creation order
            // wins.
            if (name.equalsIgnoreCase(easing.getName())) {
                return easing;
            }
        }

        return null;
    }

    /**
     * Returns all the Easings created.
     * 
     * @return an array with all existing Easings.
     */
    public final static Easing[] values() {
        // A new array is returned, so changing it leaves the registry untouched.
        return EASINGS.toArray(new Easing[EASINGS.size()]);
    }

    /**
     * Gets a random Easing among all existing Easings.
     * 
     * @return a random Easing.
     * @see {@link #get(int)} and {@link #get(String)}
     */
    public final static Easing random() {
        // With 31 easings, max is 32 and round() can give 0 to 32; the loop keeps only 1 to 31.
        int max = EASINGS.size() + 1;

        int rand = 0;
        do {
            // Rejecting 0 and max matters because each gets only half a rounding interval; the
            // values kept are equally likely.
            rand = (int) Math.round(Math.random() * max);
        } while (!(rand > 0 && rand < max));

        // rand starts at 1, so subtract 1 to get the list index.
        return EASINGS.get(rand - 1);
    }
}
