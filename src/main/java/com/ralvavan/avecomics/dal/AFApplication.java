/*
 * Application subclass that sets up the framework and fixes the storage paths in onCreate, before
 * other code reads them. It rewrites the AFPathConstants fields and points the ImageLoader disk
 * cache at the cover folder, so AFMemoryManager and image caching both use the paths chosen here.
 */
package com.ralvavan.avecomics.dal;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.utils.greendroid.GDApplication;
import com.ralvavan.utils.greendroid.ImageLoader;

import java.io.File;

public class AFApplication extends GDApplication {

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        com.ralvavan.framework.utils.AFramework.init(this, com.ralvavan.glLibrary.BuildConfig.class);

        if (AFAppUtils.getReleaseType() != AFAppUtils.AppReleaseType.AveErotix){
        }
        else{
            // The AveErotix release keeps its files in its own working folder under external
            // storage.
            AFPathConstants.PATH_WORKING_DIRECTORY = Environment.getExternalStorageDirectory() + "/AveErotix";
        }

        File testFile = new File(AFPathConstants.PATH_WORKING_DIRECTORY);
        // When the working folder does not exist yet and an app-specific external cache dir is
        // available (API 8+), the external storage prefix is swapped for that cache dir. A new
        // install therefore stores its files there, while an existing folder stays in use.
        if (Build.VERSION.SDK_INT >= 8 && this.getExternalCacheDir() != null && !testFile.exists()) {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            AFPathConstants.PATH_WORKING_DIRECTORY = AFPathConstants.PATH_WORKING_DIRECTORY.replaceFirst(sdcardPath ,this.getExternalCacheDir().getAbsolutePath());
        }

        // These are rebuilt here because AFPathConstants derived them from the working directory's
        // original value when the class loaded.
        AFPathConstants.PATH_AVE_DIRECTORY = AFPathConstants.PATH_WORKING_DIRECTORY + "/Ave";
        AFPathConstants.PATH_COVER_DIRECTORY = AFPathConstants.PATH_WORKING_DIRECTORY + "/cover";
        ImageLoader.CACHE_SDCARD_DIR_PATH = AFPathConstants.PATH_COVER_DIRECTORY;
    }

    public AFStoreDataManager getStoreDataManager(){
        return AFStoreDataManager.getInstance(this);
    }
}
