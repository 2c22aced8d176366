package com.ralvavan.utils.wrapper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewConfiguration;

/**
 * Values and checks that differ between Android versions.
 */
public class AFMultiOSWrapper {

    public static int getScreenOrientationLandscapeSensor() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public static int getScreenOrientationPortraitSensor() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    /**
     * @return true when the device has a hardware menu key
     */
    public static boolean deviceHasPersistantMenuKey(Context context) {
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
