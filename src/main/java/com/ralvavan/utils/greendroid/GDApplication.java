package com.ralvavan.utils.greendroid;

import android.app.Application;

/**
 * Base application of the apps built on these utilities. The image views need no set-up here: they
 * load through ImageLoader and the app-wide BitmapCache, both created on first use.
 */
public class GDApplication extends Application
{
}
