/*
 * Single shared manager that builds, posts, updates and cancels system notifications for comic
 * downloads. setNotification builds one of three kinds (type 0 opens the product screen with a
 * JSON-encoded tag, type 1 is an ongoing download with a custom progress layout stored by string
 * id, type 2 is an error opening the categories screen) and keeps it as the "last" notification.
 * showLast then posts it under the next integer id and records that id in _ids. setProgress,
 * setIndeterminate and setParams rewrite stored views and re-post through _ids, so they only reach
 * the screen after showLast has run for that id. Placeholders such as "<error>" in caller texts
 * are swapped for localized strings loaded once in the constructor.
 */
package com.ralvavan.avecomics.phone.notifications;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.dal.web.AFDownloadingService;
import com.ralvavan.glLibrary.R;
import com.google.gson.Gson;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Governs the download notification management
 **/
public class DownloadNotificationManager implements AFDownloadingService.AveNotificationManager
{
    private Context _context;
    private NotificationManager _notificationManager;

    /**
     * Process-wide instance; the arguments of the first getInstance call fix its context and
     * target classes.
     */
    private static DownloadNotificationManager _instance;

    /**
     * Stays -1 until the first setNotification; showLast reads it to choose how to key _ids.
     */
    private int _currentNotificationType = -1;
    /**
     * Holds only type-1 download notifications, keyed by the caller's string id.
     */
    private Dictionary<String, Notification> _notifications;
    /**
     * Maps a string key to the integer id passed to NotificationManager; download notifications
     * use the caller's id as key, others use their integer id as a string, e.g. "3" maps to 3.
     */
    private Dictionary<String, Integer> _ids;

    private String errorMsg = "";
    private String downloadingFrom;
    private String dowloading;
    private String downloadDone;
    private String endOfTheDownload;
    private String extracting;
    private String waiting;

    /**
     * Each PendingIntent gets a distinct request code so getActivity with flags 0 creates a new
     * one instead of returning an existing matching intent with stale extras.
     */
    static public int REQUEST_CODE_INCREMENTOR = 0;

    public Notification.Builder _lastBuilder = null;
    private Notification _lastNotification = null;
    /**
     * Starts at -1, so the first notification posted by showLast gets id 0.
     */
    public int _lastID = -1;
    public String _lastStringID;

    private Class<?> productActivityClass;
    private Class<?> categoriesActivityClass;
    /**
     * Only the most recent content intent is kept; every branch that creates a new one cancels
     * this one first.
     */
    private PendingIntent currentPendingIntent = null;

    private String initWithItemExtraTag;

    private DownloadNotificationManager(Context context)
    {
        _context = context;
        _notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        _notifications = new Hashtable<String, Notification>();
        _ids = new Hashtable<String, Integer>();

        // Localized texts are read once here and reused by replaceMessagesInString for every later
        // call.
        errorMsg = _context.getResources().getString(R.string.avecomics_phone_error);
        downloadingFrom = _context.getResources().getString(R.string.avecomics_phone_downloading_from);
        dowloading = _context.getResources().getString(R.string.avecomics_phone_dowloading);
        downloadDone = _context.getResources().getString(R.string.avecomics_phone_download_done);
        endOfTheDownload = _context.getResources().getString(R.string.avecomics_phone_end_of_the_download);
        extracting = _context.getResources().getString(R.string.avecomics_phone_extracting);
        waiting = _context.getResources().getString(R.string.avecomics_phone_waiting);
    }

    /**
     * Later calls return the existing instance and ignore all their arguments.
     */
    public static DownloadNotificationManager getInstance(Context context, Class<?> classe,
            Class<?> categoriesClasse, String initWithItemExtraTag) {

        if (_instance == null)
        {
            _instance = new DownloadNotificationManager(context);
            _instance.productActivityClass = classe;
            _instance.categoriesActivityClass = categoriesClasse;
            _instance.initWithItemExtraTag = initWithItemExtraTag;
        }

        return _instance;
    }

    /**
     * replaceAll treats each tag as a regular expression and each localized text as a replacement
     * pattern, so a '$' or '\' in a resource string is interpreted rather than copied; a null
     * input throws NullPointerException. Example: "<downloading> 3/10" becomes the downloading
     * text followed by " 3/10".
     */
    private String replaceMessagesInString(String input)
    {
        String output = input.replaceAll("<error>", errorMsg);
        output = output.replaceAll("<downloadingFrom>", downloadingFrom);
        output = output.replaceAll("<downloading>", dowloading);
        output = output.replaceAll("<done>", downloadDone);
        output = output.replaceAll("<endOfDownload>", endOfTheDownload);
        output = output.replaceAll("<extracting>", extracting);
        output = output.replaceAll("<waiting>", waiting);
        return output;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(17)
    @SuppressLint("NewApi")
    @Override
    public void setNotification(String id, int type, String title, String stateText, String ticker, boolean isStoreView) {
        Notification notification = null;
        title = replaceMessagesInString(title);
        stateText = replaceMessagesInString(stateText);
        ticker = replaceMessagesInString(ticker);

        // Recorded before the switch, so showLast sees the type of the latest call
        // even when it is invalid.
        _currentNotificationType = type;

        switch (type)
        {
            case 0: // activity notification
            {
                _lastBuilder = new Notification.Builder(_context);

                _lastBuilder.setSmallIcon(R.drawable.avecomics_phone_avecomics_icon);
                _lastBuilder.setTicker(ticker);
                _lastBuilder.setWhen(System.currentTimeMillis());

                // When either value is missing no new intent is made, and setContentIntent below
                // reuses whatever currentPendingIntent an earlier call left, possibly null.
                if (productActivityClass != null && initWithItemExtraTag != null)
                {
                    Intent notificationIntent = new Intent(_context, productActivityClass);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    AFItemTagged tag = new AFItemTagged();

                    // The tag's section depends on whether the request came from the store view or
                    // the library view.
                    if (isStoreView)
                        tag.setTagSection("AFStoreTab");
                    else
                        tag.setTagSection("AFStoreLibraryTab");

                    tag.setTagCriterion("ArticleView");
                    // The comic id comes from the entry the downloading service keeps under this
                    // same string id.
                    tag.setTagValue(AFDownloadingService.currentDownloadedComics.get(id).getComicID());

                    // The tag's JSON representation is serialized to a string by Gson and carried
                    // as an extra under the key given to getInstance.
                    notificationIntent.putExtra(initWithItemExtraTag, new Gson().toJson(tag.getJSONRepresentation()));
                    if (currentPendingIntent != null)
                        currentPendingIntent.cancel();
                    currentPendingIntent = PendingIntent.getActivity(_context, REQUEST_CODE_INCREMENTOR++, notificationIntent, 0);
                }

                _lastBuilder.setContentTitle(title);
                _lastBuilder.setContentText(stateText);
                _lastBuilder.setContentIntent(currentPendingIntent);

                // Notification.Builder.build() exists only from API 16; older devices use the
                // deprecated getNotification().
                if (Build.VERSION.SDK_INT >= 16)
                    notification = _lastBuilder.build();
                else
                    notification = _lastBuilder.getNotification();

                // Cyan light blinking 2000 ms on and 500 ms off; auto-cancel removes the
                // notification when tapped.
                notification.ledARGB = Color.CYAN;
                notification.ledOnMS = 2000;
                notification.ledOffMS = 500;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                break;
            }
            case 1: // download notification
            {
                _lastBuilder = new Notification.Builder(_context);
                _lastBuilder.setSmallIcon(R.drawable.avecomics_phone_avecomics_icon);
                _lastBuilder.setTicker(ticker);
                _lastBuilder.setWhen(System.currentTimeMillis());

                // Creates the notification's content view
                RemoteViews contentView = new RemoteViews(_context.getPackageName(), R.layout.download_notification);
                contentView.setImageViewResource(R.id.notification_image, R.drawable.avecomics_phone_avecomics_icon);
                // Maximum is 100, so setProgress values are read as percentages; the bar starts at
                // 0 and determinate.
                contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
                contentView.setTextViewText(R.id.notification_text_state, stateText);
                contentView.setTextViewText(R.id.notification_text_title, title);

                Intent notificationIntent = new Intent(_context, AFDownloadingService.class);
                if (currentPendingIntent != null)
                    currentPendingIntent.cancel();
                currentPendingIntent = PendingIntent.getActivity(_context, REQUEST_CODE_INCREMENTOR++, notificationIntent, 0);

                if (Build.VERSION.SDK_INT >= 16)
                    notification = _lastBuilder.build();
                else
                    notification = _lastBuilder.getNotification();

                // The custom layout is assigned after building, replacing the builder's default
                // view, which is why no title or text is set on the builder for this type.
                notification.contentView = contentView;
                notification.contentIntent = currentPendingIntent;

                // No-clear and ongoing flags keep the download entry from being dismissed by the
                // user.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                // Cancels any notification already registered for this id
                if (_notifications.get(id) != null)
                    cancel(id);

                // Stored so setProgress, setIndeterminate and setParams can find and rewrite this
                // notification by id.
                _notifications.put(id, notification);

                break;
            }
            case 2: // error notification
            {
                // Error notifications ignore the caller's title and ticker and use the error text
                // for both; only stateText is kept.
                String androidTicker = errorMsg;
                title = errorMsg;
                _lastBuilder = new Notification.Builder(_context);
                _lastBuilder.setSmallIcon(R.drawable.avecomics_phone_avecomics_icon);
                _lastBuilder.setTicker(androidTicker);
                _lastBuilder.setWhen(System.currentTimeMillis());

                // Without a categories class, no title, text or intent is set, leaving only the
                // icon and ticker.
                if (categoriesActivityClass != null)
                {
                    Intent notificationIntent = new Intent(_context, categoriesActivityClass);

                    if (currentPendingIntent != null)
                        currentPendingIntent.cancel();
                    currentPendingIntent = PendingIntent.getActivity(_context, REQUEST_CODE_INCREMENTOR++, notificationIntent, 0);

                    _lastBuilder.setContentTitle(title);
                    _lastBuilder.setContentText(stateText);
                    _lastBuilder.setContentIntent(currentPendingIntent);
                }

                if (Build.VERSION.SDK_INT >= 16)
                    notification = _lastBuilder.build();
                else
                    notification = _lastBuilder.getNotification();

                // Same blink timing as type 0 but with a red light.
                notification.ledARGB = Color.RED;
                notification.ledOnMS = 2000;
                notification.ledOffMS = 500;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                break;
            }
            // An invalid type leaves notification null while _lastBuilder still holds the previous
            // builder, so showLast would rebuild and post that earlier notification again.
            default :
                Log.d("NOTIF", "AFAVENotifManager : setNotif Invalid notification type! :" + type);
                break;
        }

        _lastStringID = id;
        _lastNotification = notification;
    }

    @SuppressWarnings("deprecation")
    public void showLast()
    {
        // Does nothing until some setNotification call has created a builder.
        if (_lastBuilder != null)
        {
            Notification notification = _lastNotification;

            // Falls back to building from the saved builder only when the last setNotification
            // produced no notification.
            if (notification == null && Build.VERSION.SDK_INT >= 16)
                notification = _lastBuilder.build();
            else if (notification == null)
                notification = _lastBuilder.getNotification();

            // Notify the user of either a failure or success
            _lastID = _lastID + 1;
            // Every call consumes a new id (0, 1, 2, ...), so calling showLast twice posts two
            // separate notifications with the same content.
            _notificationManager.notify(_lastID, notification);

            // Download notifications are keyed by the caller's id so progress updates find them;
            // other types are keyed by their own integer as a string, which setParams looks up via
            // "" + _lastID.
            if (_currentNotificationType == 1)
                _ids.put(_lastStringID, _lastID);
            else
                _ids.put(_lastID + "", _lastID);
        }
    }

    @SuppressLint("NewApi")
    public void cancel(String id)
    {
        // Cancels the displayed notification if one is registered for this id
        if (_notificationManager != null && _ids != null && _ids.get(id) != null)
            _notificationManager.cancel(_ids.get(id));
        // Drops the stored download notification but leaves its _ids entry in place; showLast
        // overwrites that entry on the next post.
        if (_notifications != null)
            _notifications.remove(id);
    }

    @SuppressLint("NewApi")
    public void cancelAll()
    {
        // Clears everything this app has posted; the loop then empties _notifications, while _ids
        // keeps its entries.
        _notificationManager.cancelAll();
        Enumeration<String> keys = _notifications.keys();
        String current = null;
        while (keys.hasMoreElements())
        {
            current = keys.nextElement();
            if (_ids.get(current) != null)
                _notificationManager.cancel(_ids.get(current));
            _notifications.remove(current);
        }
    }

    public void setParams(String id, String title, String textState, String tickerText)
    {
        textState = replaceMessagesInString(textState);
        title = replaceMessagesInString(title);
        tickerText = replaceMessagesInString(tickerText);

        // First path applies when no download notification is stored under id: the latest
        // non-download notification is cancelled, its builder gets the new texts and it is posted
        // again under the same integer id.
        if (_notifications.get(id) == null && _lastBuilder != null)
        {
            if (_ids.get("" + _lastID) != null)
                _notificationManager.cancel(_ids.get("" + _lastID));

            Intent notificationIntent = new Intent(_context, AFDownloadingService.class);
            PendingIntent contentIntent = PendingIntent.getActivity(_context, REQUEST_CODE_INCREMENTOR++, notificationIntent, 0);

            _lastBuilder.setTicker(tickerText);
            _lastBuilder.setContentText(textState);
            _lastBuilder.setContentTitle(title);
            _lastBuilder.setContentIntent(contentIntent);

            try
            {
                if (_notificationManager != null && _ids != null && _lastBuilder != null)
                    _notificationManager.notify(_ids.get("" + _lastID), _lastBuilder.build());
            }
            catch (NullPointerException e)
            {
                Log.e("NOTIF", e.toString());
                e.printStackTrace();
                Log.w("NOTIF", "setParams() failed!");
            }
        }
        else if (_notifications.get(id) != null)
        {
            // Second path only rewrites the stored layout without posting, so the new texts appear
            // at the next setProgress or setIndeterminate for this id.
            RemoteViews contentView = _notifications.get(id).contentView;
            contentView.setTextViewText(R.id.notification_text_state, textState);
            // An empty title keeps the existing title; the state text is always replaced.
            if (title != null && !title.equals(""))
                contentView.setTextViewText(R.id.notification_text_title, title);
            _notifications.get(id).contentView = contentView;
        }
        else
        {
            Log.w("NOTIF", "setParams() failed!");
        }
    }

    public void setIndeterminate(String id)
    {
        // Ignored for ids without a stored download notification; re-posted only once showLast has
        // registered the id.
        if (_notifications.get(id) != null)
        {
            // Sets the progress indeterminate
            RemoteViews contentView = _notifications.get(id).contentView;
            contentView.setProgressBar(R.id.notification_progress, 100, 0, true);
            _notifications.get(id).contentView = contentView;
            if (_ids.get(id) != null)
                _notificationManager.notify(_ids.get(id), _notifications.get(id));
        }
    }

    int mProgressStatus = 0;

    /**
     * Stores progress in the layout, then re-posts under the id recorded by showLast.
     */
    public void setProgress(String id, int progress, String textState)
    {
        textState = replaceMessagesInString(textState);

        if (_notifications.get(id) != null)
        {
            // Updates the progress in the notification
            RemoteViews contentView = _notifications.get(id).contentView;
            // progress is drawn against a maximum of 100, so 45 fills 45 percent of the bar.
            contentView.setProgressBar(R.id.notification_progress, 100, progress, false);
            contentView.setTextViewText(R.id.notification_text_state, textState);
            _notifications.get(id).contentView = contentView;
            try
            {
                // Unboxing throws when showLast has not yet registered this id; the exception is
                // printed, and the updated layout stays stored for the next successful post.
                int currentID = _ids.get(id);
                Notification notif = _notifications.get(id);
                _notificationManager.notify(currentID, notif);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
