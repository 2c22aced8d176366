/*
 * Turns the final state of one task into a stacked system notification through
 * NotificationStackWrapper. The constructor looks up the task's TaskInfo in the task's tag map and
 * falls back to an empty TaskInfo when the tag is missing, lacks the key or cannot be cast.
 * setStatus builds a NotificationCompat builder from the success or cancel texts, and
 * setErrorMessage builds one from the exception texts. Each posts on its own channel id with a
 * stacked title made of the short current time. TasksManagerPresenter creates a fresh instance for
 * each event through its view factory.
 */
package com.ralvavan.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvavan.utils.R;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TaskNotifView implements ITaskStatus {

    private Task<?, ?, ?> _task;
    private TaskInfo _taskInfo;
    private Context _context;
    private int _id = NotificationStackWrapper.NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD;

    public TaskNotifView(Context context, Task<?, ?, ?> task) {
        super();

        this._task = task;
        this._context = context;

        // The tag is cast to a map without a check; a ClassCastException from either cast, or a
        // null task, is caught and printed, which leaves _taskInfo null for the fallback below.
        try {
            HashMap<String, Object> mTag = (HashMap<String, Object>) _task.getTag();
            if (mTag != null && mTag.containsKey(TaskInfo.class.getName()))
                this._taskInfo = (TaskInfo) mTag.get(TaskInfo.class.getName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback so the getters below never run on null; the empty instance has empty texts, so
        // setStatus then posts nothing.
        if (_taskInfo == null)
            this._taskInfo = new TaskInfo();
    }

    /**
     * Posts a notification only when both title and text for the given status are non-empty; in
     * every other case nothing is posted.
     */
    @Override
    public void setStatus(ITaskView.TaskStatus status) {

        Intent intentToStart = null;

        String stackedTitle = "";
        String stackedText = "";
        int iconResource = -1;
            
        String stackedSummary = "";

        if (status == ITaskView.TaskStatus.COMPLETED && !TextUtils.isEmpty(_taskInfo.getTextForSuccess()) && !TextUtils.isEmpty(_taskInfo.getTitleForSuccess())) {

            iconResource = _taskInfo.getIconResource();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(_context);
            mBuilder.setSmallIcon(_taskInfo.getSmallIconResource());
            mBuilder.setLargeIcon(_taskInfo.getIconBitmap());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(_taskInfo.getTitleForSuccess());
            mBuilder.setContentText(_taskInfo.getTextForSuccess());
            mBuilder.setTicker(_taskInfo.getTextForSuccess());

            intentToStart = _taskInfo.getIntentCompleted();

            // The current time in the device locale's short format, followed by the separator; for
            // example "14:05 - " with the default separator.
            stackedTitle = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
            stackedText = _taskInfo.getStackedTextSuccess();
            stackedSummary = _taskInfo.getStackedSummarySuccess();

            // All completed notifications share one channel id so they stack together and can be
            // counted below.
            int id = NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED;

            // count the completed notifications already displayed, plus this one
            int notificationNbr = NotificationStackWrapper.loadDisplayedNotifications(_context, id).size() + 1;

            // Example: with two completed notifications already shown, notificationNbr is 3, the
            // plural string is chosen and its -number- placeholder becomes "3"; with none shown,
            // the singular string gets "1".
            String title = "";
            if (notificationNbr > 1)
                title = _context.getString(R.string.downloads_complete).replace("-number-", notificationNbr + "");
            else
                title = _context.getString(R.string.download_complete).replace("-number-", notificationNbr + "");

            // A single completion keeps the task's own success title; from the second one on, the
            // counted summary replaces it.
            if (notificationNbr > 1){
                mBuilder.setContentTitle(title);
            }

            // The counted title is also passed to the wrapper as the group title.
            NotificationStackWrapper.postStackedNotification(_context, id, mBuilder, iconResource, title, stackedTitle, stackedText, stackedSummary, intentToStart, null);
        }

        else if (status == ITaskView.TaskStatus.CANCELLED && !TextUtils.isEmpty(_taskInfo.getTextForCancel()) && !TextUtils.isEmpty(_taskInfo.getTitleForCancel())) {
        	iconResource = _taskInfo.getIconResource();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(_context);
            mBuilder.setSmallIcon(_taskInfo.getSmallIconResource());
            mBuilder.setLargeIcon(_taskInfo.getIconBitmap());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(_taskInfo.getTitleForCancel());
            mBuilder.setContentText(_taskInfo.getTextForCancel());
            mBuilder.setTicker(_taskInfo.getTextForCancel());

            intentToStart = _taskInfo.getIntentCancelled();

            stackedTitle = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
            stackedText = _taskInfo.getStackedTextSuccess();
            stackedSummary = _taskInfo.getStackedSummarySuccess();

            int id = NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_CANCELED;

            // Cancelled notifications use their own channel and pass an empty group title.
            NotificationStackWrapper.postStackedNotification(_context, id, mBuilder, iconResource, "", stackedTitle, stackedText, stackedSummary, intentToStart, null);
        }
        else if (status == ITaskView.TaskStatus.FAILED && !TextUtils.isEmpty(_taskInfo.getTextForException()) && !TextUtils.isEmpty(_taskInfo.getTitleForException())) {
        }
    }

    /**
     * Builds the failure notification from the TaskInfo exception title, text and intent and posts
     * it on the failed-download channel, without the non-empty checks that setStatus makes.
     */
    @Override
    public void setErrorMessage(String message) {
        String stackedTitle = "";
        String stackedText = "";

        String stackedSummary = "";
        int iconResource = _taskInfo.getIconResource();
        Intent intentToStart = _taskInfo.getIntentException();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(_context);
        mBuilder.setSmallIcon(_taskInfo.getSmallIconResource());
        mBuilder.setLargeIcon(_taskInfo.getIconBitmap());
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(_taskInfo.getTitleForException());
        mBuilder.setContentText(_taskInfo.getTextForException());
        mBuilder.setTicker(_taskInfo.getTextForException());

        intentToStart = _taskInfo.getIntentException();
        stackedTitle = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
        stackedText = _taskInfo.getStackedTextSuccess();
        stackedSummary = _taskInfo.getStackedSummarySuccess();

        int id = NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FAILED;
        NotificationStackWrapper.postStackedNotification(_context, id, mBuilder, iconResource,
                "", stackedTitle, stackedText, stackedSummary, intentToStart, null);
    }
}
