/*
 * Mutable static storage paths. Their defaults are computed when the class loads and are rewritten
 * by AFApplication.onCreate.
 */
package com.ralvavan.avecomics.dal;

import android.os.Environment;

public class AFPathConstants {

    // Working directory
    public static String PATH_WORKING_DIRECTORY = Environment.getExternalStorageDirectory() + "/AveComics";

    public static String PATH_AVE_DIRECTORY = PATH_WORKING_DIRECTORY + "/Ave";
    public static String PATH_COVER_DIRECTORY = PATH_WORKING_DIRECTORY + "/cover";
}
