/*
 * Runs comic downloads one at a time on a single Pool worker thread owned by an Android Service,
 * and drives their notifications through a pluggable AveNotificationManager. Callers queue
 * AFDownloadingRunnable objects with addRunnable. Before the service has built its pool they wait
 * in tmpToRun; after that they go to the pool's toRun list and wake the worker. The static fields
 * are shared across threads: currentDownloadedComics maps a zave name to its comic for the
 * isDownloading queries, and currentRun holds runnables that have started but not yet reported
 * their end. When the queue drains, the worker clears myPool and stops the service.
 */
package com.ralvavan.avecomics.dal.web;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.database.model.AFDBComic;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * This is the service that downloads comics. It can contain multiple comics at time and run the DowloadingRunnable.
 */

public class AFDownloadingService extends Service
{
	/**
	 * Every notification is keyed by an aveName string, so a download's set, progress and cancel
	 * calls must use the same name.
	 */
	public static interface AveNotificationManager
	{
		public abstract void setNotification(String aveName, int id, String contentText, String summary, String extract, boolean preview);

		public abstract void showLast();

		public abstract void cancel(String aveName);

		public abstract void cancelAll();

		public abstract void setParams(String aveName, String contentText, String summary, String extract);

		public abstract void setProgress(String aveName, int progress, String summary);

		void setIndeterminate(String aveName);
	}

	/**
	 * Must be set before a download reports progress or the service is destroyed, since several
	 * methods call it without a null check.
	 */
	private static AveNotificationManager _notificationManager;

    public final static Boolean DEBUG_MODE = true;

    /**
     * Set true when a start command builds a pool, and false when the worker's run loop ends.
     */
    public static boolean serviceStarted = false;

    /**
     * Non-null only while a worker exists; addRunnable uses it to choose between tmpToRun and the
     * live queue.
     */
    public static Pool myPool = null;
    /**
     * Replaced by a new list in each Pool constructor, so it is null until the first pool is
     * built.
     */
    public static ArrayList<AFDownloadingRunnable> currentRun;

    /**
     * Entries are removed in downloadEndNotification once a download finishes.
     */
    public static Dictionary<String, AFDBComic> currentDownloadedComics = new Hashtable<String, AFDBComic>(); // aveName :: and libComic

    // runnables added while myPool doesn't exist
    public static ArrayList<AFDownloadingRunnable> tmpToRun = new ArrayList<AFDownloadingRunnable>();

    private boolean _finishedNoError = false;

    /**
     * Attaches the listener to every queued or running download whose name contains the comic's
     * zave name. It uses the per-user anime and screen paths when login is non-empty, and the
     * preview paths otherwise. myPool is read once into a local so the worker clearing it mid-call
     * cannot cause a null dereference.
     */
    public static void setListenerIfDownloadingComic(AFDBComic comic, String login, AFDownloadingRunnable.AFDownloadRunnableListener listener)
    {
	Pool pool = myPool;
	if (pool != null)
	{
	    synchronized (pool.toRun)
	    {
	    for (AFDownloadingRunnable downloadingRunnable : pool.toRun)
	    {
		if (login != null && login.length() > 0)
		{
		    if (downloadingRunnable._aveName.contains(AFDownloadingService.getZaveName(comic
			    .getDownloadDirPathAVEAnime(login)))
			    || downloadingRunnable._aveName.contains(AFDownloadingService.getZaveName(comic
				    .getDownloadDirPathAVEScreen(login))))
		    {
			downloadingRunnable.setListener(listener);
		    }
		}
		else
		{
		    if (downloadingRunnable._aveName.contains(getZaveName(comic.getDownloadDirPathAVEAnimePreview()))
			    || downloadingRunnable._aveName.contains(getZaveName(comic
				    .getDownloadDirPathAVEScreenPreview())))
		    {
			downloadingRunnable.setListener(listener);
		    }
		}
	    }
	    }
	    synchronized (currentRun)
	    {
	    for (AFDownloadingRunnable downloadingRunnable : currentRun)
	    {
		if (login != null && login.length() > 0)
		{
		    if (downloadingRunnable._aveName.contains(AFDownloadingService.getZaveName(comic
			    .getDownloadDirPathAVEAnime(login)))
			    || downloadingRunnable._aveName.contains(AFDownloadingService.getZaveName(comic
				    .getDownloadDirPathAVEScreen(login))))
		    {
			downloadingRunnable.setListener(listener);
		    }
		}
		else
		{
		    if (downloadingRunnable._aveName.contains(getZaveName(comic.getDownloadDirPathAVEAnimePreview()))
			    || downloadingRunnable._aveName.contains(getZaveName(comic
				    .getDownloadDirPathAVEScreenPreview())))
		    {
			downloadingRunnable.setListener(listener);
		    }
		}
	    }
	    }
	}
    }

    public static boolean isDownloadingComic(AFDBComic comic, String login)
    {
	boolean success = false;

	// True if either the anime or the screen variant for this login is present in the map.
	if (currentDownloadedComics.get(AFDownloadingService.getZaveName(comic.getDownloadDirPathAVEAnime(login))) != null
		|| currentDownloadedComics.get(AFDownloadingService.getZaveName(comic.getDownloadDirPathAVEScreen(login))) != null)
	{
	    success = true;
	}

	return success;
    }

    public static boolean isDownloadingAnimeComic(AFDBComic comic, String login)
    {
	return currentDownloadedComics.get(AFDownloadingService.getZaveName(comic.getDownloadDirPathAVEAnime(login))) != null;
    }

    public static boolean isDownloadingScreenComic(AFDBComic comic, String login)
    {
	return currentDownloadedComics.get(AFDownloadingService.getZaveName(comic.getDownloadDirPathAVEScreen(login))) != null;
    }

    public static boolean isDownloadingPreviewComic(Context c, AFDBComic comic)
    {
	return currentDownloadedComics.get(AFDownloadingService.getZaveName(comic.getDownloadDirPathAVEPreview(c))) != null;

    }

    /**
     * Takes the last path segment and drops its extension only when the last dot comes after the
     * last slash. For example, "/x/abc.zave" gives "abc", "/a.b/c" gives "c" (dot at 2, slash at
     * 4), and a name with no slash such as "abc.zave" gives "abc".
     */
    public static String getZaveName(String downloadPathDir)
    {
	String zaveName;

	// local
	if (downloadPathDir.contains(".") && downloadPathDir.lastIndexOf(".") > downloadPathDir.lastIndexOf("/"))
	    zaveName = downloadPathDir.substring(downloadPathDir.lastIndexOf("/") + 1,
		    downloadPathDir.lastIndexOf("."));
	// online
	else
	    zaveName = downloadPathDir.substring(downloadPathDir.lastIndexOf("/") + 1);
	return zaveName;
    }

    /**
     * Locks on the class, the same lock the worker holds while deciding to stop. Because of this,
     * a runnable either reaches a live pool or lands in tmpToRun, where only a later service start
     * picks it up.
     */
    public static synchronized void addRunnable(AFDownloadingRunnable r)
    {
	// no service started
	if (myPool == null)
	{
	    if (DEBUG_MODE)
		Log.d("dlService", "myPool = null, TMPadd : " + r._aveName);
	    tmpToRun.add(r);
	}
	// service is running, add in toRun
	else
	{
	    if (DEBUG_MODE)
		Log.d("dlService", "myPool exists, add : " + r._aveName);
	    myPool.runRunnable(r);

	    // Shows the queued download as a waiting, indeterminate notification.
	    downloadWillStart(r.getAveName(), currentDownloadedComics.get(r.getAveName()));
	}

    }

    @Override
    public IBinder onBind(Intent intent)
    {
	return null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
	handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
	handleCommand(intent);
	// START_NOT_STICKY: the system will not recreate the service after killing it.
	return START_NOT_STICKY;

    }

    @Override
    public void onDestroy()
    {
	// Notifications are kept only when the worker ended through stopService(true); any other
	// destroy path clears them all.
	if (!_finishedNoError)
	{
	    _notificationManager.cancelAll();
	}
	if (DEBUG_MODE)
	    Log.d("dlService", "On destroy called");
	super.onDestroy();
    }

    public void stopService(boolean noError)
    {
	_finishedNoError = noError;
	stopSelf();
    }

    public static void setNotificationManager(AveNotificationManager nm)
    {
	_notificationManager = nm;
    }

    private void handleCommand(Intent intent)
    {
	// get the first downloading comic, set capped to 1
	if (tmpToRun != null && !tmpToRun.isEmpty())
	{
	    // Only the first pending runnable gets a waiting notification here.
	    downloadWillStart(tmpToRun.get(0).getAveName(),
		    currentDownloadedComics.get(tmpToRun.get(0).getAveName()));

	}

	// Each start command builds and starts a new Pool, which copies tmpToRun into its queue and
	// then replaces myPool.
	myPool = new Pool();
	myPool.setPriority(4);
	myPool.setOwnerService(this);
	myPool.start();

	serviceStarted = true;

	if (DEBUG_MODE)
	    Log.d("dlService", "creating service and poolWorquer. toRun.length = " + tmpToRun.size());

    }

    /**
     * Strips "/" from the name to form the notification key, and marks the notification as a
     * preview when the name contains "preview". It does nothing for an unknown comic or when no
     * notification manager is set.
     */
    static void downloadWillStart(String zaveName, AFDBComic libComic)
    {
	if (libComic != null && _notificationManager != null)
	{
	    _notificationManager.setNotification(zaveName.replace("/", ""), 1, libComic.getTitle(),
		    "<waiting>", "<downloadingFrom>" + libComic.getTitle(), zaveName
			    .contains("preview"));
	    _notificationManager.showLast();
	    _notificationManager.setIndeterminate(zaveName.replace("/", ""));
	}
    }

    void downloadStarted(String zaveName, AFDBComic libComic)
    {
	if (libComic != null)
	{
	    setNotificationProgress(zaveName, 0, "<downloading>");
	}
    }

    void cancelNotification(String zaveName)
    {
	_notificationManager.cancel(zaveName);
    }

    void setNotificationProgress(String aveName, int progress, String stateText)
    {
	_notificationManager.setProgress(aveName, progress, stateText);
    }

    /**
     * Replaces the progress notification with a finished one, then forgets the comic and removes
     * its entry from currentRun. The scan keeps the last matching index, so at most one entry is
     * removed per call.
     */
    void downloadEndNotification(String zaveName)
    {
	_notificationManager.cancel(zaveName);
	AFDBComic comic = currentDownloadedComics.get(zaveName);
	if (comic != null)
	{
	    _notificationManager.setNotification(zaveName, 0, comic.getTitle(), "<done>",
		    "<endOfDownload>" + comic.getTitle(), zaveName.contains("preview"));
	    _notificationManager.showLast();
	}
	// when we complete a download we have to clean the downloadingComic dic
	currentDownloadedComics.remove(zaveName);

	// don't forget to remove this from currentRun
	synchronized (currentRun)
	{
	int index = -1;
	for (int i = 0; i < currentRun.size(); i++)
	{
	    if (currentRun.get(i)._aveName.equals(zaveName))
	    {
		index = i;
	    }

	}
	if (index != -1)
	{
	    currentRun.remove(index);
	}
	}
    }

    /**
     * Switches the notification to an indeterminate "<extracting>" state with blank content and
     * extract text.
     */
    void setIndeterminate(String zaveName)
    {
	_notificationManager.setIndeterminate(zaveName);
	_notificationManager.setParams(zaveName, "", "<extracting>", "");
    }

    public class Pool extends Thread
    {
	private AFDownloadingService _ownerService;

	// true if it's waiting for a new comic to download
	private volatile boolean waiting;

	private boolean keepRunning;

	// the ones to run
	public ArrayList<AFDownloadingRunnable> toRun;

	/**
	 * Resets the shared currentRun list and seeds the queue with anything added before a pool
	 * existed.
	 */
	public Pool()
	{
	    waiting = false;
	    keepRunning = true;
	    currentRun = new ArrayList<AFDownloadingRunnable>();
	    toRun = new ArrayList<AFDownloadingRunnable>();
	    // get all comics/runnables added before the service creation
	    if (!tmpToRun.isEmpty())
	    {
		synchronized (this)
		{
		    toRun.addAll(tmpToRun);
		}
	    }
	}

	public void setOwnerService(AFDownloadingService afDownloadingService)
	{
	    this._ownerService = afDownloadingService;
	}

	public void runRunnable(AFDownloadingRunnable r)
	{

	    if (DEBUG_MODE)
		Log.d("dlService", "add : " + r._aveName);

	    synchronized (toRun)
	    {
		if (!toRun.contains(r))
		    toRun.add(r);

		// waiting is set and wait is called while holding the toRun lock, so this notify cannot
		// fall between the worker's emptiness check and its wait.
		if (waiting)
		    toRun.notify();
	    }

	}

	@Override
	public synchronized void run()
	{

	    while (keepRunning)
	    {
		// runnables added before the pool existed
		if (tmpToRun.isEmpty())
		{
		    try
		    {
			if (DEBUG_MODE)
			    Log.d("dlService", "WAITING");
			// wait only if nothing has been added yet
			synchronized (toRun)
			{
			    // The emptiness check happens under the lock, so the worker does not wait when
			    // items are already queued.
			    if (toRun.isEmpty())
			    {
				waiting = true;
				toRun.wait();
			    }
			}
		    }
		    catch (InterruptedException e)
		    {
			e.printStackTrace();
		    }

		    waiting = false;
		}
		else
		{
		    synchronized (toRun)
		    {
			// Copies the pre-pool runnables into the queue without duplicating any already
			// present.
			for (int i = 0; i < tmpToRun.size(); i++)
			{
			    if (!toRun.contains(tmpToRun.get(i)))
			    {
				toRun.add(tmpToRun.get(i));
			    }
			}
		    }

		    tmpToRun.clear();
		}

		// Every runnable's run executes on this thread, so downloads are strictly sequential in
		// queue order.
		while (!toRun.isEmpty())
		{
		    // run every pending download in order

		    if (DEBUG_MODE)
			Log.d("dlService", "RUNING : " + toRun.get(0)._aveName);

		    if (toRun.get(0) != null)
		    {
			toRun.get(0).setOwnerService(AFDownloadingService.this);
			if (_notificationManager != null)
			{
			    AFDownloadingRunnable toRunDR = toRun.get(0);
			    if (DEBUG_MODE)
				Log.d("dlService", "download start, is aveName = " + toRunDR.getAveName());
			    downloadStarted(toRunDR.getAveName(),
				    currentDownloadedComics.get(toRunDR.getAveName()));
			}

			// add to the currentRun array
			synchronized (currentRun)
			{
			    // The runnable enters currentRun before it leaves toRun, so
			    // setListenerIfDownloadingComic finds it in at least one of the lists at every
			    // moment.
			    currentRun.add(toRun.get(0));
			}

			AFDownloadingRunnable started;
			synchronized (toRun)
			{
			    started = toRun.remove(0);
			}
			// Runs outside the toRun lock, so runRunnable can queue more work while this download
			// proceeds.
			started.run();
		    }
		}

		synchronized (AFDownloadingService.class)
		{
		    synchronized (toRun)
		    {
			// Work queued during the last download keeps the loop alive; otherwise myPool is
			// cleared under the same lock addRunnable uses.
			keepRunning = !toRun.isEmpty();
		    }
		    if (!keepRunning)
			myPool = null;
		}
		if (DEBUG_MODE)
		    Log.d("dlService", "done...  keepRunning ?");
	    }

	    serviceStarted = false;
	    myPool = null;
	    if (DEBUG_MODE)
		Log.d("dlService", "done...  CLOSE !!! ");

	    if (_ownerService != null)
	    {
		// Passing true means onDestroy keeps the finished-download notifications.
		_ownerService.stopService(true);
	    }
	}
    }
}
