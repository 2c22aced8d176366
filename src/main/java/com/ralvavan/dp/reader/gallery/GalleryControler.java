/*
 * Keeps one shared GalleryControler for the gallery list of the open reader. getInstance reuses it
 * only while it was built for the very same list object, compared by reference and not by
 * contents, and builds a new one otherwise. release drops it, so the next call builds afresh.
 */
package com.ralvavan.dp.reader.gallery;

import android.app.Activity;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the image gallery of the opened document for the time the reader is open.
 */
public class GalleryControler {

    private static GalleryControler _instance;

    private final List<FileSource> _gallery;

    private GalleryControler(List<FileSource> gallery) {
        // A null gallery becomes an empty list, so _gallery is never null.
        _gallery = gallery != null ? gallery : new ArrayList<FileSource>();
    }

    public static synchronized GalleryControler getInstance(Activity activity, List<FileSource> gallery) {
        if (_instance == null || _instance._gallery != gallery) {
            _instance = new GalleryControler(gallery);
        }
        return _instance;
    }

    public static synchronized void release() {
        _instance = null;
    }
}
