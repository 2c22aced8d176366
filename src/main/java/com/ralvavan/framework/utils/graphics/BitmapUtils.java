/*
 * Maps a bitmap pixel configuration to its number of bytes per pixel.
 */
package com.ralvavan.framework.utils.graphics;

import android.graphics.Bitmap;

public class BitmapUtils
{
    public static int getConfigByteSize(Bitmap.Config config)
    {
        switch (config)
        {
            case ALPHA_8:
                return 1;

            case RGB_565:
            case ARGB_4444:
                return 2;

            case ARGB_8888:
                return 4;

            // Any other configuration throws IllegalArgumentException; a null config throws
            // NullPointerException at the switch.
            default:
                throw new IllegalArgumentException("Illegal configuration");
        }
    }
}
