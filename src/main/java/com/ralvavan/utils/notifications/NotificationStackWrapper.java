/*
 * Posts notifications that stack per channel. Shared preferences hold one JSON object that maps
 * each channel number to an array of title/content entries for that channel's notifications.
 * postStackedNotification reads the channel's array; if it is not empty, the notification becomes
 * an inbox-style summary listing the new line and then the earlier lines, newest first. It then
 * appends the new entry, saves the array and posts with the channel as id. Dismissing or clicking
 * broadcasts back to this receiver, which clears the channel's list and starts the wrapped intent,
 * if any.
 */
package com.ralvavan.utils.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JsonExplorer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class NotificationStackWrapper extends BroadcastReceiver
{
	// PUBLIC STATIC CONSTANTS
	public static final int NOTIFICATION_CHANNEL_PUSH_ALERT = 11721611;
	/**
	 * A channel value is used as the notification id, the PendingIntent request code and the
	 * storage key, so the channels must differ from each other.
	 */
	public static final int NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT = 11721612;
	public static final int NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED = 11721613;
	public static final int NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD = 11721614;
	public static final int NOTIFICATION_CHANNEL_DOWNLOAD_CANCELED = 11721615;
	public static final int NOTIFICATION_CHANNEL_DOWNLOAD_FAILED = 11721616;

	// LOG TAGS
	private static final String LOG_TAG = "NotificationStackWrapper";

	// STATIC PRIVATE CONSTANTS
	private static final String SHARED_PREFS = "NotificationStackWrapperPrefs";
	/**
	 * Key of the stored JSON object, whose members are channel numbers as strings, each mapped to
	 * an array of objects with title and content.
	 */
	private static final String SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY = "displayed_notifications_list";
	private static final String SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY = "title";
	private static final String SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY = "content";

	/**
	 * Extra keys set on the broadcast intents built below and read back in onReceive.
	 */
	private static final String BUNDLE_KEY_CHANNEL = "notification_stack_wrapper_channel";
	private static final String BUNDLE_KEY_CONTENT_INTENT = "notification_stack_wrapper_content_intent";
	private static final String BUNDLE_KEY_DELETE_INTENT = "notification_stack_wrapper_delete_intent";

	/**
	 * onReceive uses these actions to choose which wrapped intent to start.
	 */
	public static final String INTENT_ACTION_CANCELLED = "ralvavan_notification_cancelled";
	public static final String INTENT_ACTION_CLICKED = "ralvavan_notification_clicked";

	// METHODS
	public static void postStackedNotification(final Context context, int notificationChannel, final NotificationCompat.Builder notificationBuilder, final int stackedIconRes, final String stackedBigTitle, final String stackedTitle, final String stackedText, final String stackedSummary, Intent contentIntent, Intent deleteIntent)
	{
		// With a null builder the call does nothing, not even saving.
		if (notificationBuilder != null)
		{
			// Create pending intent to save informations about notification dismissed
			final PendingIntent deletePendingIntent = createPendingDeleteIntent(context, notificationChannel, deleteIntent);
			notificationBuilder.setDeleteIntent(deletePendingIntent);

			// Create pending intent to save informations about notification click
			final PendingIntent contentPendingIntent = createPendingContentIntent(context, notificationChannel, contentIntent);
			notificationBuilder.setContentIntent(contentPendingIntent);

			// Load current displayed notifications
			JsonArray savedChannelNotifications = loadDisplayedNotifications(context, notificationChannel);

			// Stacking happens only while earlier notifications on this channel are still
			// recorded; the first one is posted as the caller built it.
			if (savedChannelNotifications.size() > 0)
			{
				// The count includes the new notification; for example, two saved entries give 3.
				notificationBuilder.setNumber(savedChannelNotifications.size()+1);

				notificationBuilder.setGroupSummary(true);

				// Large Icon
				Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), stackedIconRes);
				if (largeIconBitmap != null)
				{
					notificationBuilder.setLargeIcon(largeIconBitmap);
				}

				// InboxStyle
				final NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();

				inbox.setBigContentTitle(stackedBigTitle);
				inbox.setSummaryText(stackedSummary);
				// The new notification's line comes first, with its title in bold directly
				// followed by its text.
				inbox.addLine(Html.fromHtml("<strong>" + stackedTitle + "</strong>" + stackedText));

				// The loop runs backwards so earlier lines follow newest first; for example, saved
				// [A, B] gives the lines new, B, A.
				for (int i = savedChannelNotifications.size() - 1 ; i >= 0 ; --i)
				{
					String title = new JsonExplorer(savedChannelNotifications).find(i).optString(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, "");
					String content = new JsonExplorer(savedChannelNotifications).find(i).optString(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, "");
					inbox.addLine(Html.fromHtml("<strong>" + title + "</strong>" + content));
				}
				notificationBuilder.setStyle(inbox);

				// Extender.extend is applied at once and sets the collapsed content text to the
				// newest notification's text.
				notificationBuilder.extend(new NotificationCompat.Extender()
				{
					@Override
					public NotificationCompat.Builder extend(NotificationCompat.Builder builder)
					{
						builder.setContentText(stackedText);

						return builder;
					}
				});
			}

			// Save notification to shared preferences
			JsonObject currentNotification = new JsonObject();
			currentNotification.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, stackedTitle);
			currentNotification.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, stackedText);
			savedChannelNotifications.add(currentNotification);
			saveDisplayedNotifications(context, notificationChannel, savedChannelNotifications);

			// Post Notification
			Notification notification = notificationBuilder.build();

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			// Because the channel is the id, each post replaces the channel's previous
			// notification instead of adding another.
			notificationManager.notify(notificationChannel,notification);
		}
	}

	/**
	 * Returns the channel's stored array, or a new empty array when the lookup gives null or a
	 * value that is not an array.
	 */
	public static JsonArray loadDisplayedNotifications(Context context, int channel)
	{
		SharedPreferences sharedPreference = context.getSharedPreferences("NotificationStackWrapperPrefs", Context.MODE_PRIVATE);
		String jsonSharedPreference = sharedPreference.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);
		// The channel becomes its decimal string, matching the keys written by
		// saveDisplayedNotifications.
		String tag = channel+"";
		JsonArray result;
		JsonElement resultElement = new JsonExplorer(jsonSharedPreference).findArray(tag).getCurrentJsonElement();

		if (resultElement == null || !resultElement.isJsonArray()){
			result = new JsonArray();
		}else{
			result = resultElement.getAsJsonArray();
		}

		return result;
	}

	/**
	 * Reads, changes and writes the whole object, so the arrays of other channels are kept and
	 * only this channel's array is replaced.
	 */
	private static void saveDisplayedNotifications(Context context, int channel, JsonArray notificationsDatas)
	{
		SharedPreferences sharedPreference = context.getSharedPreferences("NotificationStackWrapperPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		String jsonSharedPreference = sharedPreference.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);
		JsonObject savedDatas = new JsonObject();

		if (!TextUtils.isEmpty(jsonSharedPreference))
		{
			try
			{
				// On a parse error the stored value is logged, and the empty object written back
				// holds only this channel, which drops every other channel's list.
				savedDatas = new Gson().fromJson(jsonSharedPreference,JsonObject.class);
			}
			catch (JsonSyntaxException e)
			{
				Log.d(LOG_TAG, "error parsing "+jsonSharedPreference);
			}
		}
		savedDatas.add(channel+"", notificationsDatas);
		editor.putString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, new Gson().toJson(savedDatas));
		// commit writes synchronously, so the list is stored before the notification is posted or
		// the receiver returns.
		editor.commit();
	}

	private static PendingIntent createPendingDeleteIntent(Context context, int channel, Intent deleteIntent)
	{
		// An explicit intent for this receiver class, so the broadcast is delivered to onReceive.
		Intent i = new Intent(context, NotificationStackWrapper.class);
		i.putExtra(BUNDLE_KEY_CHANNEL, channel);
		i.setAction(INTENT_ACTION_CANCELLED);
		if (deleteIntent != null)
			i.putExtra(BUNDLE_KEY_DELETE_INTENT, deleteIntent);
		// Extras are not part of PendingIntent matching, so the channel is the request code to give
		// each channel its own identity. FLAG_CANCEL_CURRENT cancels the one held by the earlier
		// notification on that channel.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, channel, i, PendingIntent.FLAG_CANCEL_CURRENT);

		return deletePendingIntent;
	}

	private static PendingIntent createPendingContentIntent(Context context, int channel, Intent contentIntent)
	{
		Intent i = new Intent(context, NotificationStackWrapper.class);
		i.putExtra(BUNDLE_KEY_CHANNEL, channel);
		i.setAction(INTENT_ACTION_CLICKED);
		if (contentIntent != null)
			i.putExtra(BUNDLE_KEY_CONTENT_INTENT, contentIntent);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent per channel and replaces its extras with the
		// latest wrapped intent.
		PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, channel, i, PendingIntent.FLAG_UPDATE_CURRENT);

		return contentPendingIntent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Intent wrappedIntent = null;
		int channel;

		// For any other action wrappedIntent stays null, but the channel's list is still cleared.
		if (action.contentEquals(INTENT_ACTION_CANCELLED))
		{
			wrappedIntent = intent.getParcelableExtra(BUNDLE_KEY_DELETE_INTENT);
		}
		else if (action.contentEquals(INTENT_ACTION_CLICKED))
		{
			wrappedIntent = intent.getParcelableExtra(BUNDLE_KEY_CONTENT_INTENT);
		}

		// If the extra is missing, -1 is used, and an empty list is stored under the key "-1".
		channel = intent.getIntExtra(BUNDLE_KEY_CHANNEL, -1);
		// Both a dismissal and a click clear the channel's list, so the next post on that channel
		// starts a new stack.
		saveDisplayedNotifications(context, channel, new JsonArray());

		if (wrappedIntent != null)
		{
			// NEW_TASK is needed to start an activity from a receiver context; setFlags replaces
			// any flags the caller put on the wrapped intent.
			wrappedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(wrappedIntent);
		}
	}
}
