/*
 * Opens the device's share screens for a text, link and file. addShareService builds a list of
 * services without duplicates. post builds one intent per listed service through
 * ShareServiceFactory, or a single chooser intent when the list is empty. It then starts them on
 * the UI thread and logs any that no application can handle.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares through the device's applications: one send screen per added service, or the system
 * chooser when no service was added.
 */
public class DefaultShare implements IShare {

	private final Activity _activity;
	/**
	 * Services are kept in the order they were added, each once, so post opens at most one screen
	 * per service.
	 */
	private final List<ShareServiceFactory.ShareServiceEnum> _services = new ArrayList<ShareServiceFactory.ShareServiceEnum>();

	public DefaultShare(Activity activity) {
		_activity = activity;
	}

	public void addShareService(ShareServiceFactory.ShareServiceEnum service) {
		if (!_services.contains(service))
			_services.add(service);
	}

	@Override
	public void post(String body, String subject, String link, Uri file, Object extra) {
		final List<Intent> intents = new ArrayList<Intent>();
		// A null service makes the factory return the chooser among all applications that can
		// send.
		if (_services.isEmpty()) {
			intents.add(ShareServiceFactory.createShareIntent(_activity, null, body, subject, link, file));
		} else {
			for (ShareServiceFactory.ShareServiceEnum service : _services)
				intents.add(ShareServiceFactory.createShareIntent(_activity, service, body, subject, link, file));
		}
		// Intents are built on the caller's thread but started on the UI thread, because post may
		// be called from any thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Intent intent : intents) {
					try {
						_activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// A missing application only logs a warning, and the loop goes on with the
						// remaining intents.
						Log.w("DefaultShare", "No application to share with: " + e.getMessage());
					}
				}
			}
		});
	}
}
