package com.ralvavan.framework.utils.view;

import android.view.View;

/**
 * Manage the {@link View} direction : LTR or RTL.<br/>
 * LTR stands for Left-To-Right and RTL for Right-To-Left languages, such as English / French and Arabic respectively.
 *
 */
public class LayoutDirectionCompat {

    /**
     * Layout directions used to define how a View is drawn.
     */
    public enum Directions {
        /** Left to Right. The View internal display is oriented to display symbols like in English alphabet **/
        LTR,

        /** Right to Left. The View internal display is oriented to display symbols like in Arabic alphabet **/
        RTL,

        /** The layout direction is inherited from parent's View.
         * If the root View (having no parent View) has that value, {@link #LTR} is used **/
        INHERIT,

        /** The layout direction of the View is determined from the {@link java.util.Locale} */
        LOCALE;
    }

    /**
     * Interface used by all classes that can have a text and need to display it in a
     * specific way (LTR vs RTL)
     */
    public interface LayoutDirectionViewCompat {

        /**
         * @return Layout direction of the View
         */
        Directions getLayoutDirectionCompat();
    }

    /**
     * Return the real (LTR or RTL) value of the Layout Direction of the {@link android.view.View}.<br/>
     *
     * If the {@code view} does not implements the interface, the default {@link com.ralvavan.framework.utils.view.LayoutDirectionCompat.Directions#LTR}
     * value is used.
     *
     * If the {@code layoutDirection} is not null, it is used instead of the one set to the view
     *
     * @param view View to apply the specified {@code layoutDirection} on
     * @param layoutDirection The source layout direction (called override in some methods)
     * @return The real value of the layout direction to use
     */
    public static Directions resolveLayoutDirection(View view, Directions layoutDirection) {
        // Only views implementing LayoutDirectionViewCompat are consulted; any other view resolves
        // to LTR.
        Directions result;

        if (LayoutDirectionViewCompat.class.isInstance(view)) {
            LayoutDirectionViewCompat layoutDirectionView = (LayoutDirectionViewCompat) view;

            // The override applies to this view only. Ancestors reached through INHERIT use their
            // own directions.
            Directions viewLayoutDirection = layoutDirection != null ? layoutDirection : layoutDirectionView.getLayoutDirectionCompat();

            int directionRaw = viewLayoutDirection.ordinal();
            int inheritValueRaw = Directions.INHERIT.ordinal();
            // LOCALE always resolves to LTR here. No locale is consulted.
            if (viewLayoutDirection == Directions.LOCALE) {
                result = Directions.LTR;
            }
            else  if (viewLayoutDirection == Directions.INHERIT && View.class.isInstance(view.getParent())) {
                result = resolveLayoutDirection((View) view.getParent(), null);
            } else {
                // Reaching this with INHERIT means the parent is not a View, so the root rule
                // gives LTR.
                result = directionRaw == inheritValueRaw ? Directions.LTR : viewLayoutDirection;
            }
        } else {
            result = Directions.LTR;
        }

        return result;
    }
}
