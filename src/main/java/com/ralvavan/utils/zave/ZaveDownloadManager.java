package com.ralvavan.utils.zave;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The purpose of this class is to manage .zave download state. The Android TaskManager engine is used to handle the
 * download.
 */
public class ZaveDownloadManager {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "ZaveDownloadManager";
    public static final int PROGRESS_REFRESH_MIN_DELAY = 500;
    // A class tag
    private static final String TAG_KEY_TASK_INFO = TaskInfo.class.getName();
    // KEY BUNDLE
    public static final String TAG_KEY_ISSUE_ID = "KeyIssueID";
    private static final String TAG_KEY_METADATAS = "KeyMatadatas";
    private static final String TAG_KEY_TASK_ID = "KeyId";

    // An Instance
    private static ZaveDownloadManager _instance;
    private static File _cacheDir = null;
    /**
     * The two names differ only in case. createZavePartFolder migrates the old one.
     */
    public final static String ZAVE_PART_FOLDER = ".zavePart";
    public static final String ZAVE_PART_FOLDER_OLD = ".zavepart";

    private Context _context;
    private HashMap<String, Task<?, ?, ?>> _idToFirstLinkedTasksRunning;
    private List<ZaveDownloadListener> _deprecatedListeners;
    private List<ZaveDownloadManagerListener> _listeners;
    private TasksManagerProxy _taskManagerProxy;
    private ZaveDestinationPathBuilder _pathBuilder;

    private static final String TAG_KEY_IS_READABLE = "KeyIsReadable";
    private static final String TAG_KEY_GLOBAL_PROGRESS_ID = "KeyGlobalProgressID";
    private static final String TAG_KEY_FIRST_PART_PROGRESS_ID = "KeyFirstPartProgressID";

    /**
     * Only the first call creates the instance, so later context arguments are ignored. There is
     * no synchronisation.
     */
    public static ZaveDownloadManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new ZaveDownloadManager(context, new ZaveDestinationPathBuilder() {

                @Override
                public String buildPathFromId(Context context, String zaveId) {
                    // With no external cache dir, the default path is empty.
                    return (_cacheDir != null ? (_cacheDir + File.separator + zaveId) : "");
                }
            });
        }

        return _instance;
    }

    private ZaveDownloadManager(Context context, ZaveDestinationPathBuilder pathBuilder) {

        if (_cacheDir == null) {
            // The cache dir is static and resolved once. getExternalCacheDir returns null when
            // external storage is unavailable.
            _cacheDir = context.getApplicationContext().getExternalCacheDir();
        }

        // The application context is kept so the singleton holds no Activity.
        _context = context.getApplicationContext();
        _idToFirstLinkedTasksRunning = new HashMap<String, Task<?, ?, ?>>();
        // Copy-on-write lists let listeners add or remove themselves during a notification loop
        // without a ConcurrentModificationException.
        _deprecatedListeners = new CopyOnWriteArrayList<ZaveDownloadListener>();
        _listeners = new CopyOnWriteArrayList<ZaveDownloadManagerListener>();
        _taskManagerProxy = TasksManagerProxy.getInstance(context);
        _pathBuilder = pathBuilder;
    }

    public void setZaveDestinationPathBuilder(ZaveDestinationPathBuilder builder) {
        _pathBuilder = builder;
    }

    public void setTasksManagerNotifView(TasksManagerNotifView notifView) {
        _taskManagerProxy.setNotifView(notifView);
    }

    @Deprecated
    public void addListener(ZaveDownloadListener zaveDownloadManagerListener) {
        // The contains check keeps one registration per listener.
        if (!_deprecatedListeners.contains(zaveDownloadManagerListener))
            _deprecatedListeners.add(zaveDownloadManagerListener);
    }

    @Deprecated
    public void removeListener(ZaveDownloadListener zaveDownloadManagerListener) {
        if (_deprecatedListeners.contains(zaveDownloadManagerListener))
            _deprecatedListeners.remove(zaveDownloadManagerListener);
    }

    public void addListener(ZaveDownloadManagerListener zaveDownloadManagerListener) {
        if (!_listeners.contains(zaveDownloadManagerListener))
            _listeners.add(zaveDownloadManagerListener);
    }

    public void removeListener(ZaveDownloadManagerListener zaveDownloadManagerListener) {
        if (_listeners.contains(zaveDownloadManagerListener))
            _listeners.remove(zaveDownloadManagerListener);
    }

    /**
     * Every part is stamped with the full zave size. getGlobalProgress(String) reads it back
     * through parts.get(0).getZaveSize().
     */
    private long computeZaveMultiPartSize(List<ZavePart> parts) {

        long size = getTotalSize(parts);

        for (ZavePart zavePart : parts) {
            zavePart.setZaveSize(size);
        }

        return size;
    }

    private long getTotalSize(List<ZavePart> parts) {
        long size = 0;
        for (ZavePart zavePart : parts) {
            size += zavePart.getZavePartSize();
        }
        return size;
    }

    /**
     * Creates a new task, config it, put it into a serial queue and put it into the top of this queue
     *
     * @param context        <CODE>Context</CODE> the context
     * @param zaveId         <CODE>String</CODE> The zave ID
     * @param url            <CODE>String</CODE> The url
     * @param taskInfo       <CODE>TaskInfo</CODE> the task infos
     * @param typeZaveToLoad <CODE>ZaveType</CODE> multi part or single par
     * @param parts          <CODE>List<ZavePart></CODE> The multi part that needs to be loaded
     */
    private void createNewTask(Context context, final String zaveId, String url, final TaskInfo taskInfo,
                               ZaveType typeZaveToLoad, String folderParts, Task<?, ?, ?> taskToAdded, List<ZavePart> parts,
                               final HashMap<String, Object> tags) {
        // The builder's path is the unzip folder. The downloaded archive sits beside it with a
        // ".zave" suffix.
        final String finalDestPath = _pathBuilder.buildPathFromId(_context, zaveId);
        String tmpZipPath = finalDestPath + ".zave";

        try {
            Task<String[], ?, ?> linkedTask = null;
            if (taskToAdded != null) {
                // This unchecked cast assumes the caller's task takes a String[] parameter.
                linkedTask = (Task<String[], ?, ?>) taskToAdded;
            }

            File destPath = new File(finalDestPath);
            // An existing destination folder means at least the first part is already unzipped, so
            // nothing is downloaded again.
            if (!destPath.exists()) {
                // Create the download task and tag it
                DownloadUrlTask t1 = new DownloadUrlTask(context, url, tmpZipPath);
                // Every head task must carry a HashMap tag holding TAG_KEY_TASK_ID and
                // TAG_KEY_METADATAS. All listeners cast head().getTag() to that map.
                t1.setTag(new HashMap<String, Object>() {
                    private static final long serialVersionUID = 8011043291339396960L;

                    {
                        put(TAG_KEY_TASK_INFO, taskInfo);
                        put(TAG_KEY_ISSUE_ID, zaveId);
                        put(TAG_KEY_METADATAS, tags);
                        put(TAG_KEY_TASK_ID, zaveId);
                    }
                });

                // Create a new UnzipTask to unzip the file after downloading
                UnzipTask t2 = new UnzipTask(context, tmpZipPath, finalDestPath, true);
                t2.setTag(new HashMap<String, Object>() {
                    private static final long serialVersionUID = -8965387981918259705L;

                    {
                        put(TAG_KEY_ISSUE_ID, zaveId);
                        put(TAG_KEY_METADATAS, tags);
                        put(TAG_KEY_TASK_ID, zaveId);
                    }
                });

                // Unzip once the download is done
                t1.linkedTo(t2, true);

                if (typeZaveToLoad.equals(ZaveType.MULTIPART)) {
                    ZavePartBuilderTask zavePartBuilderTask = new ZavePartBuilderTask(context, finalDestPath, url);
                    // An empty or null first-part key leaves the builder's default.
                    if (!TextUtils.isEmpty(folderParts)) {
                        zavePartBuilderTask.setFirstDownloadedPart(folderParts);
                    }
                    t2.linkedTo(zavePartBuilderTask, true);

                    // add a listener to know when the first part is completed
                    zavePartBuilderTask.addWeakCompleteListener(_firstPartCompleteEvent);

                    if (parts != null) {
                        List<ZavePart> partsWithoutFirstPart = new ArrayList<ZavePart>(parts);

                        ZavePart firstPart = partsWithoutFirstPart.remove(0);
                        long totalSize = computeZaveMultiPartSize(parts);
                        // This is the first part's share of the whole zave, in percent. With part
                        // sizes 20, 30 and 50 the total is 100 and the weight is 20.0. An empty
                        // parts list makes remove(0) throw, and the catch below reports that
                        // through performException.
                        double firstPartWeight = firstPart.getZavePartSize() * 100L / (totalSize * 1.0f);

                        zavePartBuilderTask.setParts(partsWithoutFirstPart);

                        // 90 per cent of the first part progress percentage is used for the download,
                        // 9 per cent is used for the unzip,
                        // And 1 per cent for the ZavePartBuilder

                        t1.setProgressWeight(firstPartWeight * 0.90);
                        t2.setProgressWeight(firstPartWeight * 0.09);
                        zavePartBuilderTask.setProgressWeight(firstPartWeight * 0.01);
                        // The builder covers the remaining parts. 100 - 20 gives 80, and the cast
                        // truncates any fraction.
                        zavePartBuilderTask.setTotalProgress((int) (100 - firstPartWeight));
                    } else {
                        // With no part list, the first part takes 13 + 1 + 1 = 15 and the builder
                        // takes the other 85. getGlobalProgress(String) uses the same 15/85
                        // default.
                        t1.setProgressWeight(13);
                        t2.setProgressWeight(1);
                        zavePartBuilderTask.setProgressWeight(1);
                        zavePartBuilderTask.setTotalProgress(85);
                    }
                } else {
                    // 70  / 30 % per default
                    t1.setProgressWeight(70);
                    t2.setProgressWeight(30);

                    Task<String, SimpleProgress, String[]> t3 = new Task<String, SimpleProgress, String[]>() {

                        @Override
                        protected String[] process(String param) throws Exception {

                            // The marker file is written last in the chain. isDownloaded treats
                            // its presence as complete.
                            File destPath = new File(finalDestPath + File.separator + ".downloaded");
                            if (!destPath.exists()) {
                                destPath.createNewFile();
                            }
                            return null;
                        }

                    };

                    t3.setProgressWeight(0.1);
                    // taskToAdded is chained only in the single-part branch, after the marker
                    // task.
                    if (taskToAdded != null) {
                        t3.linkedTo(linkedTask, true);
                    }
                    t2.linkedTo(t3, true);
                }

                // A size of 100 makes the 100 / size() term of the progress formula equal 1.
                t1.getGlobalProgress().setSize(100);

                bindTask(t1);

                // The map holds the head task per zave id. getZave uses it to avoid a second task
                // for the same id, and the cancel, exception and completion listeners remove the
                // entry.
                _idToFirstLinkedTasksRunning.put(zaveId, t1); // store the task into a hashmap in case we want to cancel
                // it later
                // Put into pending task and process the task
                _taskManagerProxy.postSerial(t1);
                _taskManagerProxy.putFirst(t1);

            } else {
                // If it is a multipart, we just made a progress "fake" download
                if (typeZaveToLoad.equals(ZaveType.MULTIPART)) {
                    ZavePartBuilderTask t1 = new ZavePartBuilderTask(context, finalDestPath, url);
                    t1.getGlobalProgress().setSize(100);

                    if (parts != null) {
                        List<ZavePart> partsWithoutFirstPart = new ArrayList<ZavePart>(parts);

                        ZavePart firstPart = partsWithoutFirstPart.remove(0);
                        long totalSize = computeZaveMultiPartSize(parts);
                        double firstPartWeight = firstPart.getZavePartSize() * 100L / (totalSize * 1.0f);

                        t1.setParts(partsWithoutFirstPart);
                        t1.setTotalProgress((int) (100 - firstPartWeight));
                        // For a first-part weight of 20, progress starts at 20 and the builder
                        // fills the other 80.
                        t1.getGlobalProgress().addGlobalProgress(firstPartWeight);
                    } else {
                        // This is the same 15/85 split as the download branch: 15 counts as
                        // already done.
                        t1.setTotalProgress(85);
                        t1.getGlobalProgress().addGlobalProgress(15);
                    }

                    bindTask(t1);

                    t1.setTag(new HashMap<String, Object>() {
                        private static final long serialVersionUID = 8011043291339396960L;

                        {
                            put(TAG_KEY_ISSUE_ID, zaveId);
                            put(TAG_KEY_TASK_INFO, taskInfo);
                            put(TAG_KEY_METADATAS, tags);
                            put(TAG_KEY_TASK_ID, zaveId);
                        }
                    });

                    if (folderParts != null && !TextUtils.isEmpty(folderParts)) {
                        t1.setFirstDownloadedPart(folderParts);
                    }

                    _idToFirstLinkedTasksRunning.put(zaveId, t1);
                    _taskManagerProxy.postSerial(t1);
                    _taskManagerProxy.putFirst(t1);

                    // This is fired directly because _firstPartCompleteEvent is attached to this
                    // builder task only in the download branch.
                    performFirstPartCompleted(zaveId, tags, true);

                } else {
                    // The destination already exists, no need to download it again
                    performCompleted(zaveId, tags);
                    File destPathCheck = new File(finalDestPath + File.separator + ".downloaded");
                    if (!destPathCheck.exists()) {
                        destPathCheck.createNewFile();
                    }
                }
            }// END IF DESTPATH EXISTS
        } catch (MalformedURLException e) {
            e.printStackTrace();
            performException(zaveId, tags, e);
        } catch (Exception e) {
            e.printStackTrace();
            performException(zaveId, tags, e);
        }
    }

    public List<String> getDownloadedZaves(String absolutePath) {

        List<String> zavesDownloaded = new ArrayList<>();

        if (!TextUtils.isEmpty(absolutePath)) {
            File zaveDirectory = new File(absolutePath);
            if (zaveDirectory.exists()) {
                String[] zaveDirectoryList = zaveDirectory.list();
                if (zaveDirectoryList != null) {
                    List<String> zaves = new ArrayList<>(Arrays.asList(zaveDirectoryList));
                    for (String zaveFileName : zaves) {
                        if (!TextUtils.isEmpty(zaveFileName)) {
                            // An entry counts only if it has documentInfo.proj or
                            // documentInfo.xml. Its completion is then checked through
                            // _pathBuilder, not absolutePath.
                            File f = new File(absolutePath + File.separator + zaveFileName + File.separator + "documentInfo.proj");
                            if (!f.exists()) {
                                f = new File(absolutePath + File.separator + zaveFileName + File.separator + "documentInfo.xml");
                            }
                            if (f.exists()) {
                                // Get downloaded flag for this zave
                                if (isDownloaded(zaveFileName)) {
                                    zavesDownloaded.add(zaveFileName);
                                }
                            }
                        }
                    }
                }
            }
        }
        return zavesDownloaded;
    }

    /**
     * If the zave is downloaded, gives its size on the disque
     */
    public long getSize(String zaveId) {
        String issuePath = _pathBuilder.buildPathFromId(_context, zaveId);
        File f = new File(issuePath);
        return FileUtils.dirSize(f);
    }

    /**
     * Return true if a file is completely downloaded (must have a .downloaded file in the folder).
     *
     * @param zaveId <CODE>String</CODE> The zave ID
     * @return <CODE>boolean</CODE> true if the file is completely downloaded
     */
    public boolean isDownloaded(String zaveId) {
        return isDownloaded(zaveId, _pathBuilder.buildPathFromId(_context, zaveId));
    }

    /**
     * Return true if a file is completely downloaded (must have a .downloaded file in the folder).
     *
     * @param zaveId <CODE>String</CODE> The zave ID
     * @param path   <CODE>String</CODE> The zave download path (to prevent useless call to _pathBuilderInterface)
     * @return <CODE>boolean</CODE> true if the file is completely downloaded
     */
    public boolean isDownloaded(String zaveId, String path) {
        boolean res = false;

        // An empty id or path always gives false. This includes the default builder's empty path
        // when there is no external cache dir.
        if ((!TextUtils.isEmpty(zaveId)) && (!TextUtils.isEmpty(path))) {
            String finalDestPath = path;

            if (TextUtils.isEmpty(finalDestPath)) {
                res = false;
            } else {
                // Simple empty file flagging the zave as downloaded
                File destPathCheck = new File(finalDestPath + File.separator + ".downloaded");
                if (destPathCheck.exists()) {
                    res = true;
                } else {
                    // Without the marker, a zave counts as complete when the persistor lists its
                    // parts and each part id has an entry in the .zavePart folder.
                    List<ZavePart> parts = ZavePartPersistor.getParts(finalDestPath);
                    if (parts != null) {
                        // Check if folder exists
                        File destPath = new File(finalDestPath);
                        if (destPath.exists()) {
                            // check if it's a multipart zip/zave;
                            // If it has a .zavePart folder
                            // and the content match the parts in persistor
                            if (parts.size() == 0) {
                                // no part file in persistor, so of course if the destination folder exists, it is
                                // downloaded !
                                res = true;
                            } else {

                                File f = new File(finalDestPath + File.separator + ZAVE_PART_FOLDER + File.separator);

                                if (f.exists()) {

                                    String[] array = f.list();
                                    if (array != null) {

                                        List<String> partFolder = new ArrayList<String>(Arrays.asList(array));
                                        res = true;
                                        Collections.reverse(parts);
                                        for (ZavePart part : parts) {
                                            if (!partFolder.contains(part.getId())) {
                                                res = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A positive result is cached by creating the marker. An IOException is only
                    // printed and the result stays true.
                    if (res) {
                        try {
                            destPathCheck.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Return true if the first part of a file has been downloaded.
     *
     * @param zaveId <CODE>String</CODE> The zave ID
     * @return <CODE>boolean</CODE> true if the first part has been downloaded
     */
    public boolean isFirstPartDownloaded(String zaveId) {
        boolean res = false;

        // Only the folder's existence is checked, not the marker or the part files.
        String finalDestPath = _pathBuilder.buildPathFromId(_context, zaveId);
        File destPath = new File(finalDestPath);
        if (destPath.exists()) {
            res = true;
        }

        return res;
    }

    /**
     * @param zaveId the zave id
     */
    public String getFinalDestPath(String zaveId) {
        return _pathBuilder.buildPathFromId(_context, zaveId);
    }

    @Deprecated
    public void getZave(Context c, String zaveId, String url, TaskInfo taskInfo, ZaveType typeZaveToLoad, String folderParts,
                        Task<?, ?, ?> taskToAdded, List<ZavePart> parts) {
        final HashMap<String, Object> tags = new HashMap<String, Object>();
        getZave(c, zaveId, url, taskInfo, typeZaveToLoad, folderParts, taskToAdded, parts, tags);
    }


    /**
     * Gives a .zave for the ZaveDownloadManager to download
     *
     * @param zaveId                 The zave ID
     * @param url                    the dowload url
     * @param taskInfo               TasksManager information to group some task together
     * @param typeZaveToLoad         define if the zave is single or multi parts
     * @param firstDownloadedPartKey If the file is multipart, the first downloaded part key (null if single part)
     * @param taskToAdded            A task to add at the end of process (can be null)
     */
    public void getZave(Context c, String zaveId, String url, TaskInfo taskInfo, ZaveType typeZaveToLoad,
                        String firstDownloadedPartKey, Task<?, ?, ?> taskToAdded, List<ZavePart> parts, HashMap<String, Object> tags) {
        // A null tags argument is replaced so that listeners always receive a map.
        if (tags == null) {
            tags = new HashMap<>();
        }

        // Only one task runs per zave id. A repeated call just re-prioritises it, and its new url,
        // parts and tags are ignored.
        Task<?, ?, ?> _pendingTask = _idToFirstLinkedTasksRunning.get(zaveId);

        if (_pendingTask == null) {
            // Creating a new task and put it into the tasks queue manager
            createNewTask(c, zaveId, url, taskInfo, typeZaveToLoad, firstDownloadedPartKey, taskToAdded, parts, tags);
        } else {
            // Put it at the top of the priority list
            _taskManagerProxy.putFirst(_pendingTask);
        }
    }

    /**
     * Gives the downloading TaskId for a given Issue Id.
     *
     * @return -1 if no task is clearly identified for this Id
     */
    @Deprecated
    public long getDownloadTaskIDForIssueID(String zaveId) {
        return getDownloadTaskIdForZaveId(zaveId);
    }

    /**
     * Gives the downloading TaskId for a given Issue Id.
     *
     * @return -1 if no task is clearly identified for this Id
     */
    public long getDownloadTaskIdForZaveId(String zaveId) {

        long taskId = -1;

        Task<?, ?, ?> t = _idToFirstLinkedTasksRunning.get(zaveId);
        if (t != null) {
            // -1 means no running task is registered for the id.
            taskId = t.getId();
        }

        return taskId;
    }

    /**
     * Gives a zave's global progress
     *
     * @see com.ralvavan.utils.zave.ZaveDownloadManager#getGlobalProgress(String)
     */
    private int getGlobalProgress(Task<?, ?, ?> task, GlobalProgress globalProgress) {
        int taskProgress = -1;

        if (!task.isCancelled()) {

            if (globalProgress.getProgress() instanceof SimpleProgress) {
                SimpleProgress simple = (SimpleProgress) globalProgress.getProgress();
                // Worked example, with the head set to size 100 at creation: task weight 70,
                // simple progress 50 and no finished weight gives 50 * 70 / 100 + 0 + 0.5 = 35.5,
                // which truncates to 35. The result is capped at 100. It stays -1 for a cancelled
                // task or a non-SimpleProgress progress, and the progress listener then skips the
                // event.
                taskProgress = (int) Math.min(100, (simple.getProgress().intValue() * task.getProgressWeight() / globalProgress.size()
                        + globalProgress.getGlobalProgress() * (100 / globalProgress.size()) + 0.5));
            }
        }

        return taskProgress;
    }

    private int getFirstPartProgress(Task<?, ?, ?> task, GlobalProgress globalProgress) {
        int taskProgress = -1;

        if (!task.isCancelled()) {

            if (globalProgress.getProgress() instanceof SimpleProgress) {
                SimpleProgress simple = (SimpleProgress) globalProgress.getProgress();

                // The first part is split 75/25. Position 0 (the download) maps 0..100 onto 0..75,
                // so 40 becomes 30. Position 1 (the unzip) maps onto 75..100, so 40 becomes 85.
                int taskPosition = task.getPosition() - 1;

                if (taskPosition == 0) {
                    // download Task
                    taskProgress = (int) (simple.getProgress().intValue() * 1.5 / 2 + 0.5);
                } else if (taskPosition == 1) {
                    // unzip task (from 75 to 100)
                    taskProgress = (int) (simple.getProgress().intValue() * 0.5 / 2 + 0.5) + 75;
                } else {
                    // any later task counts as complete for the first part
                    taskProgress = 100;
                }

                taskProgress = Math.min(100, taskProgress);
            }

        }

        return taskProgress;
    }

    public List<String> getBindedIssues() {
        List<String> res = new ArrayList<String>();

        // This is a snapshot copy, so later changes to the map do not affect it.
        res.addAll(_idToFirstLinkedTasksRunning.keySet());

        return res;
    }

    /**
     * Gives the Task associated to the issue ID
     */
    @Deprecated
    public Task<?, ?, ?> getTaskFromIssueId(String zaveId) {
        return getTaskFromZaveId(zaveId);
    }

    /**
     * Gives the Task associated to the issue ID
     *
     * @return the task associated to the download or null
     */
    public Task<?, ?, ?> getTaskFromZaveId(String zaveId) {
        return _idToFirstLinkedTasksRunning.get(zaveId);
    }

    public Iterator<Task<?, ?, ?>> getTasks() {
        return _taskManagerProxy.getTasks();
    }

    /**
     * This method is used to bound task to the manager. His main function is to release all weak references to this
     * task, then add back theses references.
     */
    public void bindTask(Task<?, ?, ?> task) {
        // Listeners are attached to the head of the chain. They are removed before being added
        // again, so a repeated bindTask registers each listener only once.
        Task<?, ?, ?> rootTask = task.head();

        rootTask.removeWeakCancelListener(_cancelListener);
        rootTask.removeWeakExceptionListener(_exceptionListener);
        rootTask.removeWeakGlobalProgressListener(_globalProgressListener);
        rootTask.removeWeakAllTasksCompleteListener(_allTasksCompletedListener);

        rootTask.addWeakCancelListener(_cancelListener);
        rootTask.addWeakExceptionListener(_exceptionListener);
        rootTask.addWeakGlobalProgressListener(_globalProgressListener);
        rootTask.addWeakAllTasksCompleteListener(_allTasksCompletedListener);
    }

    /***
     * Performs the onException action on all listeners
     */
    private void performException(String zaveId, HashMap<String, Object> tags, Exception exception) {
        // Old listeners
        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onExceptionOccurred(zaveId, exception);
        }
        for (ZaveDownloadManagerListener l : _listeners) {
            l.onExceptionOccurred(zaveId, tags, exception);
        }
    }

    /***
     * Performs the onCanceled action on all listeners
     */
    private void performCanceled(String zaveId, HashMap<String, Object> tags) {
        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onCanceled(zaveId);
        }
        for (ZaveDownloadManagerListener l : _listeners) {
            l.onCanceled(zaveId, tags);
        }
    }

    /**
     * Performs the onProgressChanged action on all listeners
     */
    private void performProgress(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {
        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onProgressChanged(zaveId, globalProgress, firstPartProgress);
        }
        for (ZaveDownloadManagerListener l : _listeners) {
            l.onProgressChanged(zaveId, tags, globalProgress, firstPartProgress);
        }
    }

    /***
     * Called when the first part of the zave has been downloaded.
     */
    private void performFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean isMultiPart) {
        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onFirstPartCompleted(zaveId, isMultiPart);
        }
        for (ZaveDownloadManagerListener l : _listeners) {
            l.onFirstPartCompleted(zaveId, tags, isMultiPart);
        }
    }

    /***
     * Performs the onCompleted action on all listeners
     */
    private void performCompleted(String zaveId, HashMap<String, Object> tags) {
        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onCompleted(zaveId);
        }
        for (ZaveDownloadManagerListener l : _listeners) {
            l.onCompleted(zaveId, tags);
        }
    }

    /**
     * Gives the global progess of an ID
     *
     * @param id you want to get the global progess
     * @return Between 100% and 0% included
     */
    public int getGlobalProgress(String id) {
        // While a task runs, this returns the last value stored in the head tag, which is 0 before
        // the first progress event. Afterwards it is computed from disk, and it is 0 when the
        // folder is missing.
        int progress = 0;

        Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(id);
        if (task != null) {
            // Task is still running (or about to), we get the progress with the weight of the task
            HashMap<String, Object> tags = (HashMap<String, Object>) task.head().getTag();

            if (tags != null) {
                Integer progressInteger = (Integer) tags.get(TAG_KEY_GLOBAL_PROGRESS_ID);
                if (progressInteger != null) {
                    progress = progressInteger;
                }
            }
        } else {
            // task is no more running, we check if the item was downloaded (=> 100) or not (=>0)
            String finalDestPath = _pathBuilder.buildPathFromId(_context, id);
            File destPath = new File(finalDestPath);
            if (destPath.exists()) {
                List<ZavePart> parts = ZavePartPersistor.getParts(finalDestPath);

                // By default, on first part is downloaded in a single part zip
                // We put it to 15-85 ratio
                double firstPartProgress = 15, partsTotalProgress = 85;
                // A null or empty part list keeps the 15/85 default.
                if (parts != null && parts.size() > 0) {
                    long size = getTotalSize(parts);
                    // This is the persisted parts' share of the stamped zave size. Parts totalling
                    // 80 of a zave size of 100 give 80, which leaves 20 for the first part.
                    partsTotalProgress = (size * 100) / (parts.get(0).getZaveSize() * 1.0f);
                    firstPartProgress = 100 - partsTotalProgress;
                }

                // This builder task only computes getCompletionPercent for the folder. It is never
                // posted or bound.
                ZavePartBuilderTask builderTask = new ZavePartBuilderTask(null, finalDestPath, "");
                builderTask.setTotalProgress((int) partsTotalProgress);

                // Adding 0.5 before the cast rounds to the nearest integer.
                progress = (int) (builderTask.getCompletionPercent() + firstPartProgress + 0.5);
            }
        }

        return progress;
    }

    /**
     * Gives the progress of an ID for first part
     *
     * @param id you want to get the global progess
     * @return Between 100% and 0% included
     */
    public int getFirstPartProgress(String id) {
        // While a task runs, this returns the stored first-part value. Afterwards, an existing
        // folder counts as 100.
        int progress = 0;

        Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(id);
        if (task != null) {
            // Task is still running (or about to), we get the progress with the weight of the task
            HashMap<String, Object> tags = (HashMap<String, Object>) task.head().getTag();

            if (tags != null) {
                Integer progressInteger = (Integer) tags.get(TAG_KEY_FIRST_PART_PROGRESS_ID);
                if (progressInteger != null) {
                    progress = progressInteger;
                }
            }
        } else {
            // task is no more running, we check if the item was downloaded (=> 100) or not (=>0)
            String finalDestPath = _pathBuilder.buildPathFromId(_context, id);
            File destPath = new File(finalDestPath);
            if (destPath.exists()) {
                progress = 100;
            }
        }

        return progress;
    }

    public static String createZavePartFolder(String destPath) {

        File oldZavePartFolder = new File(destPath + File.separator + ZAVE_PART_FOLDER_OLD + File.separator);
        File zavePartFolder = new File(destPath + File.separator + ZAVE_PART_FOLDER + File.separator);

        // An old lowercase folder is renamed only when the new name does not exist yet. The mkdir
        // result is ignored, and the path is returned either way.
        if (oldZavePartFolder.exists() && !zavePartFolder.exists()) {
            oldZavePartFolder.renameTo(zavePartFolder);
        }

        if (!zavePartFolder.exists()) {
            zavePartFolder.mkdir();
        }

        return zavePartFolder.getAbsolutePath();
    }

    ///////////////////////////// Listeners

    private SimpleEvent _cancelListener = new SimpleEvent() {
        @Override
        public void performed(Object eventSender) {
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) eventSender;
            HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) currentTask.head().getTag();
            String zaveId = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);

            // The id is dropped so that a later getZave builds a new task.
            _idToFirstLinkedTasksRunning.remove(zaveId);

            performCanceled(zaveId, tags);
        }
    };

    private GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object eventSender, EventArgs<Exception> eventArgs) {
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) eventSender;
            HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) currentTask.head().getTag();
            String zaveId = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);

            // Same as cancel: the id is freed before listeners are told.
            _idToFirstLinkedTasksRunning.remove(zaveId);

            performException(zaveId, tags, eventArgs.getValue1());
        }
    };

    GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {

        @Override
        public void performed(Object eventSender, EventArgs<GlobalProgress> eventArgs) {
            GlobalProgress globalProgress = eventArgs.getValue1();
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) eventSender;

            int globalProgressValue = getGlobalProgress(currentTask, globalProgress);
            int firstPartProgressValue = getFirstPartProgress(currentTask, globalProgress);

            // A value of -1 marks a cancelled task or an unsupported progress type, and no
            // progress is reported.
            if (globalProgressValue != -1) {
                Task<?, ?, ?> rootTask = currentTask.head();
                if (rootTask.getTag() != null) {
                    HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) (HashMap<String, Object>) rootTask.getTag();

                    // Store progresses into tags to get access later
                    String zaveId = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
                    HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);

                    // Both values are stored in the head tag so that getGlobalProgress(String) and
                    // getFirstPartProgress(String) can report them between events.
                    currentTaskTags.put(TAG_KEY_GLOBAL_PROGRESS_ID, globalProgressValue);
                    currentTaskTags.put(TAG_KEY_FIRST_PART_PROGRESS_ID, firstPartProgressValue);

                    performProgress(zaveId, tags, globalProgressValue, firstPartProgressValue);
                }
            }
        }
    };

    SimpleEvent _allTasksCompletedListener = new SimpleEvent() {
        @Override
        public void performed(Object eventSender) {
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) eventSender;
            HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) currentTask.head().getTag();

            String zaveId = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);

            // The id is removed before onCompleted, so listeners calling getGlobalProgress(String)
            // get the value computed from disk.
            _idToFirstLinkedTasksRunning.remove(zaveId);
            performCompleted(zaveId, tags);
        }
    };

    /**
     * This event will be triggered when a part has been complete, even the first one
     */
    GenericEvent<String> _firstPartCompleteEvent = new GenericEvent<String>() {

        @Override
        public void performed(Object eventSender, EventArgs<String> eventArgs) {
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) eventSender;
            HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) currentTask.head().getTag();

            String zaveId = (String) currentTaskTags.get(TAG_KEY_TASK_ID);

            HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);
            // Store if the zave is ready to be read
            currentTaskTags.put(TAG_KEY_IS_READABLE, true);

            // This is true when another task is linked after the one that fired.
            boolean hasMutliPart = (currentTask.getLinkedTask() != null);

            performFirstPartCompleted(zaveId, tags, hasMutliPart);
        }
    };

    ///////////////////////////// Interface

    /**
     * The objet that handle the MultiPart zips
     *
     * @deprecated Switch to ZaveDownloadManagerListener because this interface doesn't fit multiple downloads in parallel
     */
    @Deprecated
    public interface ZaveDownloadListener {

        /**
         * Throwed when the zave has been fully downloaded
         */
        @Deprecated
        void onCompleted(String zaveId);

        /**
         * Called when the first part of the zave has been downloaded.
         */
        @Deprecated
        void onFirstPartCompleted(String zaveId, boolean toBeNotifiedLater);

        /**
         * Called when the zave has been canceled
         */
        @Deprecated
        void onCanceled(String zaveId);

        /**
         * Throwed when an exception occurred during the task
         */
        @Deprecated
        void onExceptionOccurred(String zaveId, Exception e);

        /**
         * Called when the global progress of a zave has changed.
         */
        @Deprecated
        void onProgressChanged(String zaveId, int globalProgress, int firstPartProgress);

    }

    /**
     * The objet that handle the MultiPart zips
     *
     * @see {@link ZaveDownloadManager#getZave(Context, String, String, TaskInfo, ZaveType, String, Task, List, HashMap)}
     */
    public interface ZaveDownloadManagerListener {

        /**
         * Throwed when the zave has been fully downloaded
         *
         * @param zaveId The zave's ID
         * @param tags   Any data you want to send through the call.
         */
        void onCompleted(String zaveId, HashMap<String, Object> tags);

        /**
         * Called when the first part of the zave has been downloaded.
         */
        void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean toBeNotifiedLater);

        /**
         * Called when the zave has been canceled
         *
         * @param zaveId The zave's ID
         * @param tags   Any data you want to send through the call.
         */
        void onCanceled(String zaveId, HashMap<String, Object> tags);

        /**
         * Throwed when an exception occurred during the task
         *
         * @param zaveId    The zave's ID
         * @param e         The exception wrapped in this call
         * @param tags      Any data you want to send through the
         */
        void onExceptionOccurred(String zaveId, HashMap<String, Object> tags, Exception e);

        /**
         * Called when the global progress of a zave has changed.
         *
         * @param zaveId            The zave's ID
         * @param tags              Any data you want to send through the call.
         */
        void onProgressChanged(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress);
    }

    /**
     * The objet that handle the Tasks List
     */
    public interface TasksListener {

        void onAllTasksBinded(List<String> zaveIds);
    }

    /**
     * To get the proper basePath from a zaveId.
     */
    public interface ZaveDestinationPathBuilder {
        String buildPathFromId(Context context, String zaveId);
    }

    /**
     * Enum that defines the comportment and the behaviour of the download. <li><code>SINGLEPART</code> : download a
     * single part zave</br> <li><code>MULTIPART</code> : download a multipart zave
     */
    public enum ZaveType {
        SINGLEPART, MULTIPART
    };
}
