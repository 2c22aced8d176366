/*
 * Turns download events into Android status-bar notifications of three kinds: finished (type 0),
 * in progress (type 1) and error (type 2). setNotification builds one notification and keeps it as
 * the last one, and showLast then posts it, so the two must be called in that order. In-progress
 * notifications are also stored in _notifications under their download id. This lets setProgress,
 * setIndeterminate and setParams edit their RemoteViews and repost them under the number that
 * showLast recorded in _ids. All caller text first passes through replaceMessagesInString, which
 * swaps tags such as <error> for localized strings read once in the constructor.
 */
package com.ralvavan.avecomics.tablet.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.dal.web.AFDownloadingService;
import com.ralvavan.glLibrary.R;
import com.google.gson.Gson;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class DownloadNotificationManager implements AFDownloadingService.AveNotificationManager {

    //
    // Déclarations
    //

    // Context application
    private Context _context;
    // Manager système des notifications
    private NotificationManager _notificationManager;
    // Type de notification courant
    private int _currentNotificationType = -1;
    // Notifications en attente de traitement
    private Dictionary<String, Notification> _notifications = null;
    // Identifiant des notifications incrémental
    private Dictionary<String, Integer> _ids = null;
    private String errorMsg = "";

    /**
     * Notification built by the latest setNotification, which showLast posts and setParams may
     * repost; it is null after an unknown type.
     */
    public Notification _lastNotification = null;
    /**
     * Number under which showLast last posted; setParams turns it back into the text key (for
     * example 3 becomes "3") to look up _ids.
     */
    public int _lastID = -1;
    /**
     * Id given to the latest setNotification; showLast uses it as the _ids key for in-progress
     * notifications.
     */
    public String _lastStringID;

    // Incrémentateur du request code des PendingIntent
    public static int REQUEST_CODE_INCREMENTOR = 0;
    int mProgressStatus = 0;
    /**
     * Shared instance; only the first getInstance call creates it.
     */
    private static DownloadNotificationManager _instance = null;
    private String initWithItemExtraTag;
    private Class<?> productActivityClass;
    private Class<?> categoriesActivityClass;
    /**
     * Content view of the latest progress update; building a finished or error notification clears
     * it, and so does cancelAll.
     */
    private RemoteViews progressContentView;

    //
    // Traductions
    //
    private String downloadingFrom;
    private String dowloading;
    private String downloadDone;
    private String endOfTheDownload;
    private String extracting;
    private String waiting;

    // Constructeur
    private DownloadNotificationManager(Context context) {
        _context = context;
        _notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        _notifications = new Hashtable<String, Notification>();
        _ids = new Hashtable<String, Integer>();
        
        // The localized texts are read once here, so this instance keeps the strings of the
        // language active when it was built.
        errorMsg =  _context.getResources().getString(R.string.tablet_error);
        downloadingFrom =  _context.getResources().getString(R.string.tablet_downloading_from);
        dowloading =  _context.getResources().getString(R.string.tablet_dowloading);
        downloadDone =  _context.getResources().getString(R.string.tablet_download_done);
        endOfTheDownload =  _context.getResources().getString(R.string.tablet_end_of_the_download);
        extracting =  _context.getResources().getString(R.string.tablet_extracting);
        waiting =  _context.getResources().getString(R.string.tablet_waiting);
    }

    public static DownloadNotificationManager getInstance(Context context, Class<?> productActivity, Class<?> categoriesActivityClass, String initWithItemExtraTag) {
        // Only the first call builds the instance; the context, activity classes and extra tag
        // passed on later calls are ignored.
        if (_instance == null) {
            _instance = new DownloadNotificationManager(context);
            _instance.productActivityClass = productActivity;
            _instance.categoriesActivityClass = categoriesActivityClass;
            _instance.initWithItemExtraTag = initWithItemExtraTag;
        }
        return _instance;
    }
    
    /** Replace the messageIDs in any sentence with real configuration strings.*/
    private String replaceMessagesInString(String sentence)
    {
    	// Each tag is replaced everywhere it occurs, for example "<downloading> 3/10" becomes the
    	// tablet_dowloading text followed by " 3/10"; a null sentence throws NullPointerException,
    	// so callers must pass text, even if empty.
    	String result = sentence.replaceAll("<error>", errorMsg);
    	result = result.replaceAll("<downloadingFrom>", downloadingFrom);
    	result = result.replaceAll("<downloading>", dowloading);
    	result = result.replaceAll("<done>", downloadDone);
    	result = result.replaceAll("<endOfDownload>", endOfTheDownload);
    	result = result.replaceAll("<extracting>", extracting);
    	result = result.replaceAll("<waiting>", waiting);
    	
    	return result;
    }
    
    /**
     * Définir une nouvelle notification (Type, Title, Txt, ...)
     */
    @Override
   public void setNotification(String id, int notificationType, String title, String stateText, String ticker, boolean fromPreview) {
    	// Because of the replacement step, title, stateText and ticker must not be null for any
    	// type.
    	title = replaceMessagesInString(title);
    	stateText = replaceMessagesInString(stateText);
    	ticker = replaceMessagesInString(ticker);
    	// Read by showLast to choose the _ids key.
    	_currentNotificationType = notificationType;
    	Notification notification = null;

    	// 0 is finished, 1 is in progress and 2 is error; any other value leaves notification
    	// null.
    	switch (notificationType) {
    	case 0:
	    	// Notification terminée
	    	progressContentView = null;
	    	// DEFAULT_ALL uses the default sound, vibration and lights, and auto-cancel removes
	    	// the notification when it is tapped.
	    	Notification.Builder nbEnd = new Notification.Builder(_context).setDefaults(Notification.DEFAULT_ALL)
														    				.setSmallIcon(R.drawable.tablet_avecomics_icon_small)
														    				.setAutoCancel(true)
														    				.setTicker(title)
														    				.setContentTitle(title)
														    				.setContentText(stateText)
														    				.setOngoing(false);
	    	// attach the display product intent only if the needed classes where well initialized.
	    	if(productActivityClass != null && initWithItemExtraTag != null){
		    	// Intent d'activation du produit :
	    		Intent productIntent = new Intent(_context, productActivityClass);
	    		// If the product activity is already in the task, the activities above it are
	    		// cleared and it is brought back to show this item.
	    		productIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	// The tagged item places the comic in the store tab for a preview download and in
		    	// the library tab otherwise, with ArticleView as the criterion and the comic id as
		    	// the value.
		    	AFItemTagged item = new AFItemTagged();
		    	if (fromPreview) {
		    		item.setTagSection("AFStoreTab");
		    	} else {
		    		item.setTagSection("AFStoreLibraryTab");
		    	}
		    	item.setTagCriterion("ArticleView");
		    	// currentDownloadedComics must still hold an entry for this id; a missing entry
		    	// throws NullPointerException here.
		    	item.setTagValue(AFDownloadingService.currentDownloadedComics.get(id).getComicID());
		    	productIntent.putExtra(initWithItemExtraTag, new Gson().toJson(item.getJSONRepresentation()));
		    	
		    	// Container pour l'intent du produit
				PendingIntent productPendingIntent = PendingIntent.getActivity(_context, REQUEST_CODE_INCREMENTOR++, productIntent, 0);
				// The request code came from REQUEST_CODE_INCREMENTOR++. Each pending intent is
				// therefore distinct; PendingIntents that differ only in extras would otherwise
				// match and reuse the first one's extras.
				nbEnd.setContentIntent(productPendingIntent);
	    	}
	        // Finished notifications are not put in _notifications, so later setProgress or
	        // setIndeterminate calls for this id find nothing.
	        notification = nbEnd.getNotification();
	        break;
        case 1:
	    	Intent notificationIntent = new Intent(_context, AFDownloadingService.class);
	        PendingIntent currentPendingIntent = PendingIntent.getActivity(_context, REQUEST_CODE_INCREMENTOR++, notificationIntent, 0);
	
	    	Notification.Builder nb = new Notification.Builder(_context).setSmallIcon(R.drawable.tablet_avecomics_icon_small)
		    															.setAutoCancel(false)
		    															.setTicker(ticker)
		    															.setOngoing(true)
		    															.setContentIntent(currentPendingIntent);
	    	// Custom layout with the icon, a progress bar that starts at 0 out of 100 and is
	    	// determinate, the state text and the title.
	    	RemoteViews contentView = new RemoteViews(_context.getPackageName(), R.layout.download_notification);
	    	contentView.setImageViewResource(R.id.notification_image, R.drawable.tablet_avecomics_icon_small);
	    	contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
	    	contentView.setTextViewText(R.id.notification_text_state, stateText);
	    	contentView.setTextViewText(R.id.notification_text_title, title);
	
	    	nb.setContent(contentView);
	    	notification = nb.getNotification();
	    	// An earlier progress notification for the same id is cancelled before the new one
	    	// replaces it in the map, so only one stays on screen for that download.
	    	if (_notifications.get(id) != null) {
	    		cancel(id);
	    	}
	    	_notifications.put(id, notification);
	    	break;
        case 2:
	    	// Notification d'erreur (contrôler si traductions)
        	progressContentView = null;
	    	// The caller's stateText and ticker are not used here: both the ticker and the body
	    	// show the localized error message, and only the title comes from the caller.
	    	String tickerText = errorMsg;
	    	Notification.Builder nbError = new Notification.Builder(_context).setDefaults(Notification.DEFAULT_ALL)
														    				.setSmallIcon(R.drawable.tablet_avecomics_icon_small)
														    				.setAutoCancel(true)
														    				.setTicker(tickerText)
														    				.setContentTitle(title)
														    				.setContentText(errorMsg)
														    				.setOngoing(false);
	    	// attach the categories intent only if the needed class was well initialized.
			if(categoriesActivityClass!=null){
				// Tapping the error opens the categories screen, but only when that class was
				// given to getInstance.
				Intent categoriesIntent = new Intent(_context, categoriesActivityClass);
				
				// Container pour l'intent des catégories
				PendingIntent pendingIntent = PendingIntent.getActivity(_context, REQUEST_CODE_INCREMENTOR++, categoriesIntent, 0);
				nbError.setContentIntent(pendingIntent);
			}
	        notification = nbError.getNotification();
	        break;
        // Unknown types only log, and _lastNotification becomes null below.
        default:
	    	// Type de notification non compris
	    	Log.d("NOTIF", "AFAVENotifManager : setNotif Invalid notification type! :" + notificationType);
	        break;
    	}
    	_lastNotification = notification;
    	_lastStringID = id;
    }

    /**
     * afficher la dernière notification créée et l'enregistrer
     * dans la liste des notifications
     */
    @Override
    public void showLast() {
        // The posted id is the current size of _ids. With 2 entries, for example, it is posted as
        // 2 and recorded as 2. Type 1 is keyed by download id so setProgress and cancel can find
        // it; other types are keyed by the number as text ("2"), which setParams looks up through
        // _lastID. A type 1 download id that is already recorded keeps its number.
        Integer existingID = _currentNotificationType == 1 ? _ids.get(_lastStringID) : null;
        int postedID = existingID != null ? existingID : _ids.size();
        // Posting under a number that is already showing replaces that notification, which is how
        // a repeated type 1 id keeps a single entry.
        _notificationManager.notify(postedID, _lastNotification);
        _lastID = postedID;
        if (_currentNotificationType == 1) {
            _ids.put(_lastStringID, _lastID);
        } else {
            _ids.put(_lastID + "", _lastID);
        }
    }

    /**
     * Retirer la notification spécifiée (par l'id) des éléments en cours
     * et dans la liste des notifications
     */
    @Override
    public void cancel(String id) {
        // Only ids recorded by showLast have a system notification to cancel. The _ids entry is
        // kept, so a later showLast for the same type 1 id reuses its number.
        if (_notificationManager != null && _ids != null && _ids.get(id)!=null) {
            _notificationManager.cancel(_ids.get(id));
        }
        if (_notifications!=null){
        	_notifications.remove(id);
        }
    }

    /**
     * Retirer tous les notifications en cours :
     * Parcours la liste des éléments et les retire de manière individuelle, puis par nom.
     */
    @Override
    public void cancelAll() {
    	progressContentView = null;
        // The system call clears every notification this app posted; the loop then cancels each
        // stored progress notification by its number and empties _notifications, leaving _ids as
        // it is.
        _notificationManager.cancelAll();
        Enumeration<String> e = _notifications.keys();
        for (; e.hasMoreElements(); ) {
            String key = e.nextElement();
            _notificationManager.cancel(_ids.get(key));
            _notifications.remove(key);
        }
    }

    /**
     * Définition des paramètres d'affichage
     */
    @Override
    public void setParams(String id, String title, String textState, String ticker) {
    	title = replaceMessagesInString(title);
    	textState = replaceMessagesInString(textState);
    	ticker = replaceMessagesInString(ticker);
    	// If no progress notification is stored for this id, the last built notification gets the
    	// new ticker and is reposted under showLast's number. If one is stored, only its state
    	// text and title change, with no repost, so the change shows on the next setProgress or
    	// setIndeterminate. Otherwise the call only logs.
    	if (_notifications.get(id) == null && _lastNotification != null) {
    		Intent notificationIntent = new Intent(_context, AFDownloadingService.class);
    		PendingIntent.getActivity(_context, REQUEST_CODE_INCREMENTOR++, notificationIntent, 0);
    		_lastNotification.tickerText = ticker;
    		if (_notificationManager != null && _ids != null && _lastNotification != null) {
                try {
                    // _ids.get returns null when showLast never recorded this key, and unboxing
                    // that null throws the NullPointerException caught below.
                    _notificationManager.notify(_ids.get(_lastID + ""), _lastNotification);
                }catch (NullPointerException e){
                    Log.e("NOTIF", e.toString());
                    e.printStackTrace();
                    Log.w("NOTIF", "setParams() failed!");
                }
            }
    	}
    	else if (_notifications.get(id) != null){
    		RemoteViews contentView = _notifications.get(id).contentView;
        	contentView.setTextViewText(R.id.notification_text_state, textState);
        	// A null or empty title keeps the current title.
        	if(title!=null && !title.equals("")){
        		contentView.setTextViewText(R.id.notification_text_title, title);
        	}
        	_notifications.get(id).contentView = contentView;
    	}
        else {
        	Log.w("NOTIF", "setParams() failed!");
        }
    }

    /**
     * Affichage de la barre de progression indéterminée
     */
    @Override
    public void setIndeterminate(String id) {
        // Switches the bar to indeterminate and reposts; showLast must have recorded this id in
        // _ids, otherwise unboxing a null number throws.
        if (_notifications.get(id) != null) {
        	RemoteViews contentView = _notifications.get(id).contentView;
        	contentView.setProgressBar(R.id.notification_progress, 100, 0, true);
        	_notifications.get(id).contentView = contentView;
        	_notificationManager.notify(_ids.get(id), _notifications.get(id));
        }
    }

    /**
     * Mettre à jour l'affichage de la barre de progression
     */
    @Override
   public void setProgress(String id, int progress, String textState) {
    	textState = replaceMessagesInString(textState);
    	if (_notifications.get(id) != null) {
    		RemoteViews contentView = _notifications.get(id).contentView;
    		// progress is out of 100, so 42 shows the bar 42 percent full.
    		contentView.setProgressBar(R.id.notification_progress, 100, progress, false);
    		contentView.setTextViewText(R.id.notification_text_state, textState);
    		this.progressContentView = contentView;
    		
    		_notifications.get(id).contentView = contentView;
    		// From the first non-zero progress on, the ticker is dropped, so reposts carry no
    		// ticker text; at 0 it is kept.
    		if (progress != 0) {
    			_notifications.get(id).tickerText = null;
    		}
    		// Any failure, including an id that showLast never recorded, is printed and ignored,
    		// so a progress update does not throw to the caller.
    		try {
                int theID = _ids.get(id);
                Notification notification = _notifications.get(id);
                _notificationManager.notify(theID, notification);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    	}
    }
}
