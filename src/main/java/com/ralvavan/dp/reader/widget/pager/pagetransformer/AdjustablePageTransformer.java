package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;

/**
 * Abstract class which implement {@link IAdjustablePageTransformer}.<br/>
 * This class gives methods to manage the {@link #_orientation} and the {@link #useFade}
 *
 */
public abstract class AdjustablePageTransformer implements IAdjustablePageTransformer
{

    /**
     * An integer which corresponds to the orientation of the viewpagers.<br>
     * This value can be 1 for the VERTICAL orientation and 0 for the HORIZONTAL orientation.
     */
    private int _orientation = 0;

    /**
     * A {@link boolean} which indicate if a fading (Alpha) animation can be made
     * to the viewpager.
     */
    private boolean useFade = false;

    /**
     * This field is protected with only a getter here, so subclasses set it.
     */
    protected boolean _useRotation = false;

    /**
     * Set the orientation of the View which apply the {@link PageTransformer}
     *
     * @param orientation an {@link int}
     */
    public void setOrientation(int orientation)
    {
        // Any value other than 1 is treated as horizontal by transformPage.
        this._orientation = orientation;
    }

    /**
     * Return if the view can fade at the end of the animation
     *
     * @return a boolean
     * @see {@link #useFade}
     */
    public boolean isUseFade()
    {
        return useFade;
    }

    /**
     * Set if the view can fade at the end of the animation. <br>
     * Default value is {@code false}.
     *
     * @param useFade
     * @see {@link #useFade}
     */
    public void setUseFade(boolean useFade)
    {
        this.useFade = useFade;
    }

    public boolean getUseRotation()
    {
        return _useRotation;
    }

    /**
     * Reset the view to restart the animation on a new fresh start. Value and
     * transformation are set to 1 (or 0 for unset values).
     *
     * @param toReset An {@link View} object which must be reset.
     */
    protected void resetView(View toReset)
    {
        // These are the neutral values: full opacity, unit scale and no rotation or translation.
        toReset.setAlpha(1);
        toReset.setScaleX(1);
        toReset.setScaleY(1);
        toReset.setRotationX(0);
        toReset.setRotationY(0);
        toReset.setRotation(0);
        toReset.setTranslationX(0);
        toReset.setTranslationY(0);

        // setTranslationZ only exists from Lollipop (API 21), so older devices must skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            toReset.setTranslationZ(0);
        }
    }

    @Override
    public void transformPage(View page, float position)
    {
        // A null page is ignored with no transform or fade.
        if (page != null)
        {
            // 1 is the vertical orientation
            if (_orientation == 1)
            {
                transformPageVertical(page, position);
            }
            else
            {
                transformPageHorizontal(page, position);
            }

            // The fade runs after the orientation transform, so any alpha it sets replaces the one
            // set there.
            if (isUseFade())
            {
                fadePage(page, position);
            }
        }
    }

    /**
     * Make the fade (or alpha) animation to the view.<br>
     * This allows to apply a fake next page which fade until the page is
     * visible. This has the advantage to not reveal multiple pages at the
     * beginning of the transition.
     *
     * @param page     An {@link View} object to transform.
     * @param position A {@code float} value which indicate the position of the page
     *                 according to the swipe.<br>
     *                 <i>See <a href=
     *                 "https://developer.android.com/reference/android/support/v4/view/ViewPager.PageTransformer.html#transformPage(android.view.View, float)"
     *                 >Android developer documentation</a></i>
     */
    protected abstract void fadePage(View page, float position);

    /**
     * Make the horizontal animation to the view.
     *
     * @param page     An {@link View} object to transform.
     * @param position A {@code float} value which indicate the position of the page
     *                 according to the swipe.<br>
     *                 <i>See <a href=
     *                 "https://developer.android.com/reference/android/support/v4/view/ViewPager.PageTransformer.html#transformPage(android.view.View, float)"
     *                 >Android developer documentation</a></i>
     */
    protected abstract void transformPageHorizontal(View page, float position);

    /**
     * Make the vertical animation to the view.
     *
     * @param page     An {@link View} object to transform.
     * @param position A {@code float} value which indicate the position of the page
     *                 according to the swipe.<br>
     *                 <i>See <a href=
     *                 "https://developer.android.com/reference/android/support/v4/view/ViewPager.PageTransformer.html#transformPage(android.view.View, float)"
     *                 >Android developer documentation</a></i>
     */
    protected abstract void transformPageVertical(View page, float position);
}
