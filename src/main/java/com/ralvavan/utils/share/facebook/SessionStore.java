/*
 * Stand-in for the SessionStore helper of the Facebook SDK's example applications (no registry
 * serves it). Written from its callers: it saves and clears the session that
 * com.facebook.stream.Session restores.
 */
package com.ralvavan.utils.share.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.facebook.stream.Session;

public class SessionStore {

	/**
	 * @return true when the session was written
	 */
	public static boolean save(Facebook fb, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(Session.PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(Session.KEY_APP_ID, fb.getAppId());
		editor.putString(Session.KEY_TOKEN, fb.getAccessToken());
		editor.putLong(Session.KEY_EXPIRES, fb.getAccessExpires());
		return editor.commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(Session.PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
