/*
 * Shows a single ongoing progress notification for the tasks manager and keeps it updated. The
 * constructor builds the first notification with an empty 0-of-100 progress bar and an optional
 * click intent. setProgress throttles calls and hands them to updateNotification.
 * updateNotification reuses one builder, takes texts, icons and the click intent from the task's
 * TaskInfo when one is found, and reposts under the fixed id from getId. The last built
 * Notification is kept so that getNotification can return it.
 */
package com.ralvavan.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvavan.utils.R;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import java.util.HashMap;

public class TasksManagerNotifView implements ITasksManagerView {

	private Context _context;
	private int _iconResource;
	/**
	 * Click target built from the constructor's intent; it stays null when none is given, and a
	 * per-task progressing intent overrides it on an update.
	 */
	private PendingIntent _contentIntent = null;
	/**
	 * Latest built notification; every posted update replaces it.
	 */
	private Notification _notification;
	/**
	 * Uptime of the last posted update, used for throttling. It starts at construction time, so
	 * progress calls within the first 500 ms are dropped.
	 */
	private long _lastTimeNotifUpdated;

	/**
	 * Created on the first update and reused afterwards, so ongoing and alert-once set there
	 * persist across updates.
	 */
	private NotificationCompat.Builder _notificationUpdateBuilder;

	@Override
	public void setPresenter(Object presenter) {

	}

	@Override
	public int getId() {
		// Every update is posted under this one fixed id, so each replaces the previous
		// notification.
		return NotificationStackWrapper.NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD;
	}

	/**
	 * @param context
	 * @param iconResource
	 *            image to be displayed in the notification
	 * @param tickerText
	 *            text appearing while the notification is scrolling
	 * @param notifTitle
	 *            title to be displayed in the notification
	 * @param intent
	 *            intent started when the notification is clicked, may be null
	 */
	public TasksManagerNotifView(Context context, int iconResource, String tickerText, String notifTitle, Intent intent) {
		// Keeps the application context rather than the caller's context.
		_context = context.getApplicationContext();
		_iconResource = iconResource;

		if (intent != null)
			_contentIntent = PendingIntent.getActivity(context, this.getId(), intent, 0);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context);

		notificationBuilder.setContentIntent(_contentIntent);
		notificationBuilder.setSmallIcon(_iconResource);
		notificationBuilder.setTicker(tickerText);
		notificationBuilder.setContentTitle(notifTitle);
		notificationBuilder.setContentText("");
		// Determinate bar at 0 of 100; later updates pass progress on the same 0–100 scale.
		notificationBuilder.setProgress(100, 0, false);

		// Set the notification to persist in the status bar
		notificationBuilder.setOngoing(true);

		// The notification should only play on sound/vibrate on the very first update
		notificationBuilder.setOnlyAlertOnce(true);

		_notification = notificationBuilder.build();
		// Assigning the flags after build replaces any flags the builder set; they mark the
		// notification as a foreground-service one, not clearable by the user and alerting only
		// once.
		_notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
		_lastTimeNotifUpdated = SystemClock.uptimeMillis();
	}

	@Override
	public Notification getNotification() {
		return _notification;
	}

	@Override
	public void setErrorMessage(String msg) {
	}

	@Override
	public void setProgress(Task<?, ?, ?> t, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress globalProgress) {

		// Uptime does not jump when the wall clock changes, so the 500 ms gap stays reliable.
		long time = SystemClock.uptimeMillis();
		// throttle updates to at most one every 500 ms
		if (time - _lastTimeNotifUpdated > 500) {

			_lastTimeNotifUpdated = time;
			updateNotification(t, progress, nbTaskCompleted, nbTasks, globalProgress);
			if (com.ralvavan.utils.Debug.LOGENABLED){
				Log.i("TaskNotification", "Update notification at "+ time);
			}
		}		
	}

	private void updateNotification(Task<?, ?, ?> t, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress globalProgress){

		String contentTitle = "";
		String contentText = "";
		String eventTxt = "";
		Bitmap iconBitmap = null;
		int iconResource = _iconResource;
		Intent intentToStart = null;
		// Reads a TaskInfo from the task's tag, falling back to the head task's tag when the task
		// has none. Any failure, including a bad cast, is printed and the defaults above are kept.
		if (t != null) {
			try {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> mTag = (HashMap<String, Object>) t.getTag();
				if (mTag == null)
					mTag = (HashMap<String, Object>) t.head().getTag();
				if (mTag != null && mTag.containsKey(TaskInfo.class.getName())) {
					TaskInfo currentTaskInfo = (TaskInfo) mTag.get(TaskInfo.class.getName());

					if (currentTaskInfo != null) {
						contentTitle = currentTaskInfo.getTitleForTask();
						contentText = currentTaskInfo.getTextForTask();
						eventTxt = currentTaskInfo.getTextForEllipse();
						iconBitmap = currentTaskInfo.getIconBitmap();
						iconResource = currentTaskInfo.getIconResource();
						intentToStart = currentTaskInfo.getIntentProgressing();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Tasks still waiting besides the running one; for example, 5 tasks with 2 completed gives
		// 5 - 2 - 1 = 2 pending.
		int nbrTasksAdded = nbTasks - nbTaskCompleted - 1;
		// For example, title "Video", text "downloading" and ellipsis "..." give "Video
		// downloading..."; with no TaskInfo the result is a single space.
		contentTitle += " " + contentText + eventTxt;

		if (_notificationUpdateBuilder == null) {

			_notificationUpdateBuilder = new NotificationCompat.Builder(_context);
			// Set the notification to persist in the status bar
			_notificationUpdateBuilder.setOngoing(true);

			// The notification should only play on sound/vibrate on the very first update
			_notificationUpdateBuilder.setOnlyAlertOnce(true);
		}

		_notificationUpdateBuilder.setContentIntent(_contentIntent);
		_notificationUpdateBuilder.setLargeIcon(iconBitmap);
		_notificationUpdateBuilder.setSmallIcon(iconResource);
		_notificationUpdateBuilder.setContentTitle(contentTitle);
		_notificationUpdateBuilder.setProgress(100, progress, false);

		// The pending count becomes the text, using the plural string above one; zero or a
		// negative count clears the text.
		if (nbrTasksAdded > 0) {
			_notificationUpdateBuilder.setContentText(nbrTasksAdded + " " + _context.getString(nbrTasksAdded > 1 ? R.string.task_notif_pending_downloads : R.string.task_notif_pending_download));
		}
		else {
			_notificationUpdateBuilder.setContentText("");
		}

		// A per-task progressing intent replaces the constructor's content intent for this update,
		// with its hashCode as the request code.
		if (intentToStart != null) {
			PendingIntent pendingIntent = PendingIntent.getActivity(_context, intentToStart.hashCode(), intentToStart, 0);
			_notificationUpdateBuilder.setContentIntent(pendingIntent);
		}

		_notification = _notificationUpdateBuilder.build();

		_notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;

		NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reposting under the same id updates the existing notification in place.
		manager.notify(this.getId(), _notification);
	}
}
