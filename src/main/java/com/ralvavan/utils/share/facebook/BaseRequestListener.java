/*
 * Stand-in for the BaseRequestListener helper of the Facebook SDK's example applications (no
 * registry serves it). Written from its callers: subclasses implement onComplete only; failures
 * are logged.
 */
package com.ralvavan.utils.share.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	private static final String TAG = "Facebook";

	public void onFacebookError(FacebookError e, Object state) {
		Log.e(TAG, "request failed: " + e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(TAG, "request failed: " + e.getMessage());
	}

	public void onIOException(IOException e, Object state) {
		Log.e(TAG, "request failed: " + e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(TAG, "request failed: " + e.getMessage());
	}
}
