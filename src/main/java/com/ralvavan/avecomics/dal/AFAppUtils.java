/*
 * Static helpers that reach the application object from any Context and choose per-release
 * database and store identifiers. getReleaseType always returns one fixed release, so every
 * ForReleaseType method below picks its value from that single result: Angouleme12 and AveErotix
 * each get their own values, and every other release shares the last value.
 */
package com.ralvavan.avecomics.dal;

import android.content.Context;

import com.ralvavan.avecomics.dal.database.AFStoreDataManager;

public class AFAppUtils {

    public static int DEVICE_TYPE_TABLET = 0;
    public static int DEVICE_TYPE_PHONE = 1;

    private static int deviceType = -1;

    /**
     * The cast works only when the application class declared for the app is AFApplication.
     */
    public static AFApplication getApplication(Context context) {
        return (AFApplication) context.getApplicationContext();
    }

    public static AFStoreDataManager getStoreDataManager(Context context) {
        return getApplication(context).getStoreDataManager();
    }

    public static enum AppReleaseType {
        AveComicsAndroidMarket,
        AveComicsAmazon,
        AveComicsSamsungPartner,
        AveComicsOldVersionTablet,
        Angouleme12,
        AveErotix
    }

    public static AppReleaseType getReleaseType() {
        return AppReleaseType.AveComicsAndroidMarket;
    }

    /**
     * With the fixed AveComicsAndroidMarket release, neither check matches, so this returns 103.
     * The three methods below fall through the same way to their last value.
     */
    public static int getDBVersionForReleaseType() {
        return getReleaseType() == AppReleaseType.Angouleme12 ? 2 : getReleaseType() == AppReleaseType.AveErotix ? 4 : 103;
    }

    public static String getDBDateForReleaseType() {
        return getReleaseType() == AppReleaseType.Angouleme12 ? "2007-12-16 11:00:00+02" : getReleaseType() == AppReleaseType.AveErotix ? "2012-05-31 00:50:00+02" : "2015-11-26 15:40:43+00";
    }

    public static String getAppIDForReleaseType() {
        return getReleaseType() == AppReleaseType.Angouleme12 ? "15" : getReleaseType() == AppReleaseType.AveErotix ? "16" : "4";
    }

    public static String getStoreIDForReleaseType() {
        return getReleaseType() == AppReleaseType.Angouleme12 ? "25" : getReleaseType() == AppReleaseType.AveErotix ? "26" : "12";
    }

}
