/*
 * Stand-in for the class com.facebook.stream.Session of the Facebook SDK's example applications
 * (not served by any registry). Written from its callers in this project: it restores the session
 * that SessionStore saved, and keeps the Facebook object that waits for an authorization result.
 */
package com.facebook.stream;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class Session {

    /** Shared preferences holding the saved session. */
    public static final String PREF_NAME = "facebook-session";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_TOKEN = "access_token";
    public static final String KEY_EXPIRES = "expires_in";

    private static Facebook sWaitingForAuth;

    private final Facebook mFb;

    public Session(Facebook fb) {
        mFb = fb;
    }

    public Facebook getFb() {
        return mFb;
    }

    /**
     * @return the saved session, or null when none is saved or it is no longer valid
     */
    public static Session restore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String appId = prefs.getString(KEY_APP_ID, null);
        String token = prefs.getString(KEY_TOKEN, null);
        if (appId == null || token == null)
            return null;
        Facebook fb = new Facebook(appId);
        fb.setAccessToken(token);
        fb.setAccessExpires(prefs.getLong(KEY_EXPIRES, 0));
        return fb.isSessionValid() ? new Session(fb) : null;
    }

    /**
     * Keeps the Facebook object whose authorization is under way, for the activity result.
     */
    public static synchronized void waitForAuthCallback(Facebook fb) {
        sWaitingForAuth = fb;
    }

    /**
     * @return the Facebook object given to waitForAuthCallback (once), or null
     */
    public static synchronized Facebook wakeupForAuthCallback() {
        Facebook fb = sWaitingForAuth;
        sWaitingForAuth = null;
        return fb;
    }
}
