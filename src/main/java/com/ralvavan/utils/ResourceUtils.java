package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helpers for the application's resources.
 */
public class ResourceUtils {

    /**
     * Decodes a drawable resource and scales it to the given size in pixels.
     *
     * @return the scaled bitmap, or null when the resource can't be decoded
     */
    public static Bitmap resizeBitmap(Context context, int resId, int width, int height) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        if (source == null)
            return null;
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (scaled != source)
            source.recycle();
        return scaled;
    }
}
