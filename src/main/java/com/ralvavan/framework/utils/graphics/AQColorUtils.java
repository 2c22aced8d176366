/*
 * Color helpers for random colors, HSL lightness scaling, picking a contrasting color for a
 * background, and alpha handling.
 */
package com.ralvavan.framework.utils.graphics;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;

import java.util.Random;

public class AQColorUtils
{
    private static Random RANDOM = new Random();

    @ColorInt
    public static int getRandomColor()
    {
        return Color.rgb(RANDOM.nextInt(255), RANDOM.nextInt(255), RANDOM.nextInt(255));
    }

    /**
     * Writes the HSL form of rgb into out, multiplies lightness out[2] by amount with a cap of 1.0
     * (0.3 times 5 gives 1.0), then converts back; out is overwritten and needs at least three
     * floats.
     */
    public static int scaleLuminosity(float[] out, @ColorInt int rgb, float amount)
    {
        ColorUtils.colorToHSL(rgb, out);
        out[2] = Math.min(1.0f, out[2] * amount);
        return ColorUtils.HSLToColor(out);
    }

    public static int scaleLuminosity(@ColorInt int rgb, float amount)
    {
        return scaleLuminosity(new float[3], rgb, amount);
    }

    /**
     * Above 0.5 luminance the lightness is scaled by 0.2 to darken; above 0.2 up to 0.5 it is
     * scaled by 5 to lighten; at or below 0.2 white is returned.
     */
    public static int getVibrantColorFromBackground(@ColorInt int backgroundColor)
    {
        final double luminance = ColorUtils.calculateLuminance(backgroundColor);
        if (luminance > 0.2f)
            return scaleLuminosity(backgroundColor, luminance > .5 ? 0.2f : 5.0f);
        else
            return Color.WHITE;
    }

    public static int setColorAlpha(@ColorInt int color, byte alpha)
    {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isOpaque(@ColorInt int color)
    {
        return Color.alpha(color) == 255;
    }


}
