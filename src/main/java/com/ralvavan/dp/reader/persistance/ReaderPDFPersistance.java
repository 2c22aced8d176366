/*
 * Stores the page display mode and the maximum zoom in a private SharedPreferences file shared by
 * all documents. restore copies the stored values into a ReaderSettings, and save writes them
 * back.
 */
package com.ralvavan.dp.reader.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;

/**
 * Keeps the user's reader settings (page display, maximum zoom) across documents.
 */
public class ReaderPDFPersistance {

    private static final String PREFS = "afdpreader_settings";
    private static final String KEY_PAGE_DISPLAY = "pageDisplay";
    private static final String KEY_ZOOM_MAX = "zoomMax";

    private static ReaderPDFPersistance _instance;

    private final SharedPreferences _prefs;

    private ReaderPDFPersistance(Context context) {
        // The application context keeps this singleton from holding on to the context passed in.
        _prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ReaderPDFPersistance getInstance(Context context) {
        if (_instance == null) {
            _instance = new ReaderPDFPersistance(context);
        }
        return _instance;
    }

    public void restore(ReaderSettings settings) {
        String display = _prefs.getString(KEY_PAGE_DISPLAY, null);
        if (display != null) {
            try {
                // The mode is stored by its enum name. A name with no matching constant is
                // ignored, and the setting keeps its current value.
                settings.setPageDisplay(Constants.PageDisplay.valueOf(display));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The contains check leaves the settings' own zoom untouched when nothing has been stored
        // yet.
        if (_prefs.contains(KEY_ZOOM_MAX)) {
            settings.setZoomMax(_prefs.getFloat(KEY_ZOOM_MAX, settings.getZoomMax()));
        }
    }

    public void save(ReaderSettings settings) {
        SharedPreferences.Editor editor = _prefs.edit();
        // A null display mode leaves the value stored earlier in place.
        if (settings.getPageDisplay() != null)
            editor.putString(KEY_PAGE_DISPLAY, settings.getPageDisplay().name());
        editor.putFloat(KEY_ZOOM_MAX, settings.getZoomMax());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
