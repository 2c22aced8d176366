/*
 * Converts between dips and pixels using the density cached by initCache, which must be called
 * first, because both cached factors start at -1.
 */
package com.ralvavan.framework.utils.view;

import android.util.DisplayMetrics;

public class Pixels {

    static float sDensityCache = -1;
    static float sInverseDensityCache = -1;

    /**
     * Caches the density and its inverse.
     */
    public static void initCache(DisplayMetrics dm) {
        sDensityCache = dm.density;
        sInverseDensityCache = 1 / dm.density;
    }

    public static int convertDipsToPixels(int dps) {
        // Adding 0.5 before truncating rounds non-negative results to nearest: 3 dips at density
        // 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dps * sDensityCache + 0.5f);
    }

    public static int convertPixelsToDips(int pixels) {
        return (int) (pixels * sInverseDensityCache + 0.5f);
    }

}
