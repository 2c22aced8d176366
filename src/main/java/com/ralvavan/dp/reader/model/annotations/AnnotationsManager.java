/*
 * Keeps one user's annotations for one issue in an in-memory CQEngine collection that is loaded in
 * the background from the repository and indexed for queries. Bookmarks and notes are read from
 * that collection with page ordering. save and delete change it at once, notify listeners and then
 * write to storage on a background task along with a ReferenceCaches record. synchronize delegates
 * to AnnotationSynchronizationService and reloads the collection when the remote side reported
 * changes. Timestamps come from the device clock plus an offset measured against network time.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.googlecode.cqengine.CQEngine;
import com.googlecode.cqengine.IndexedCollection;
import com.googlecode.cqengine.index.compound.CompoundIndex;
import com.googlecode.cqengine.index.hash.HashIndex;
import com.googlecode.cqengine.query.Query;
import com.googlecode.cqengine.query.QueryFactory;
import com.googlecode.cqengine.query.option.OrderByOption;
import com.googlecode.cqengine.query.option.QueryOption;
import com.googlecode.cqengine.resultset.ResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnnotationsManager {

    /**
     * onLoaded fires after every completed load, including reloads triggered by synchronize.
     * onAnnotationUpdated fires on each save and delete.
     */
    public interface AnnotationsModificationListener {
        public void onLoaded();

        public void onAnnotationUpdated(IAnnotation annotation, ModificationType type);
    }

    public enum ModificationType {
        New,
        Updated,
        Deleted
    }

    protected boolean _isRightToLeft;
    /**
     * Null until the first load finishes, as isInitialized reports. Methods that check it return
     * null or empty results until then.
     */
    private IndexedCollection<IAnnotation> _annotations;
    /**
     * Copy-on-write, so a listener can add or remove listeners while a notification loop is
     * iterating.
     */
    protected CopyOnWriteArrayList<AnnotationsModificationListener> _annotationsModificationListeners = new CopyOnWriteArrayList<AnnotationsModificationListener>();
    protected String _issueId = "";
    protected String _userId = "";
    protected String _appId;
    protected Context _context;
    protected String _currentPage;
    protected AnnotationsSettings _annotationsSettings;
    protected IAnnotationsEntities _annotationsEntities;
    protected AnnotationSynchronizationService _synchClient;
    /**
     * Built once in the constructor and passed to the ordered queries.
     */
    protected OrderByOption<IAnnotation> _orderByPageLocation;
    /**
     * Non-null while a load is running. load uses it to refuse starting a second load at the same
     * time.
     */
    protected AsyncTask<Object, Object, IndexedCollection<IAnnotation>> _loadingTask;
    /**
     * Used to post the reload requested by synchronize onto the handler's thread.
     */
    protected Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Offset in milliseconds added to the device clock by getDateWithLocalOffset. It stays 0
     * unless the network check finds a gap larger than ten minutes.
     */
    protected long _timeDiff = 0;

    public AnnotationsManager(Context context, AnnotationsSettings settings, String issueId, String userId, IAnnotationsEntities entities, boolean isRightToLeft) {
        _context = context;
        _annotationsSettings = settings;
        _annotationsEntities = entities;
        _issueId = issueId;
        _userId = userId;
        // Null and empty ids are both stored as "", so the load query and new annotations never
        // carry null here.
        _userId = TextUtils.isEmpty(_userId) ? "" : _userId;
        _issueId = TextUtils.isEmpty(_issueId) ? "" : _issueId;

        // The package name acts as the app id passed to synchronization and written into
        // ReferenceCaches.
        _appId = context.getApplicationContext().getPackageName();
        _annotationsModificationListeners = new CopyOnWriteArrayList<AnnotationsModificationListener>();

        // Without settings, _synchClient stays null and synchronize does nothing.
        if (_annotationsSettings != null) {
            _synchClient = new AnnotationSynchronizationService(context, _annotationsSettings);
        }

        // Sorts by article, then spread, then page. Page order is reversed for right-to-left
        // content, so on spread 2 of article 3, page 1 comes before page 0.
        _orderByPageLocation = QueryFactory.orderBy(QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_ARTICLE_LOCATION),
                QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_SPREAD_LOCATION),
                !isRightToLeft ? QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_PAGE_LOCATION)
                        : QueryFactory.descending(IAnnotationAttributes.ANNOTATION_PAGE_LOCATION));

        DeviceUtils.getNetworkDateDifferenceAsync(new DeviceUtils.OnCheckDateDifferenceListener() {
            @Override
            public void onDateDifferenceChecked(long timeDiff) {

                // 1000 * 60 * 10 = 600000 ms, which is ten minutes. For example, a reported gap of
                // 300000 ms (five minutes) is ignored and _timeDiff stays 0. A gap of 900000 ms is
                // adopted and the user is shown a toast.
                if (Math.abs(timeDiff) > 1000 * 60 * 10) {

                    _timeDiff = timeDiff;
                    Toast.makeText(_context, R.string.annot_date_innacurate_please_enable_automatic_date, Toast.LENGTH_LONG).show();

                }

            }
        });

        // Starts the asynchronous load, so the manager is not initialized yet when the constructor
        // returns.
        load();
    }

    public boolean isInitialized() {
        return _annotations != null;
    }

    /**
     * Each run builds a new collection, so a reload replaces the old contents completely. A call
     * made while a load is running is ignored rather than queued.
     */
    protected void load() {
        if (_loadingTask == null) {
            _loadingTask = new AsyncTask<Object, Object, IndexedCollection<IAnnotation>>() {

                @Override
                protected IndexedCollection<IAnnotation> doInBackground(Object... params) {
                    IndexedCollection<IAnnotation> indexedCollection = CQEngine.newInstance();

                    // The compound index serves type-plus-reference queries, and the hash index
                    // serves lookups by id in getAnnotation and getBookmark.
                    indexedCollection.addIndex(CompoundIndex.onAttributes(IAnnotationAttributes.ANNOTATION_TYPE, IAnnotationAttributes.ANNOTATION_REFERENCE));
                    indexedCollection.addIndex(HashIndex.onAttribute(IAnnotationAttributes.ANNOTATION_ID));

                    // With an empty issue id nothing is read, and the manager still becomes
                    // initialized with an empty collection.
                    if (!TextUtils.isEmpty(_issueId)) {
                        List<IAnnotation> annotations = _annotationsEntities.getAnnotationRepository().find(new ObjectCriteria() {
                            @Override
                            public String getStringConditions() {
                                // Only rows for this issue and user whose deleted flag is 0 are
                                // loaded, so annotations deleted earlier stay out of memory. The
                                // parameters fill the placeholders in order: issue id, then user
                                // id.
                                return "ref_id=? and user_id=? and deleted=0";
                            }

                            @Override
                            public String[] getParams() {
                                return new String[]{
                                        _issueId, _userId
                                };
                            }
                        });

                        indexedCollection.addAll(annotations);
                    }
                    return indexedCollection;
                }

                // Runs on the UI thread as AsyncTask delivers it. It swaps in the new collection,
                // clears the task so a later load can start, and then notifies listeners.
                @Override
                protected void onPostExecute(IndexedCollection<IAnnotation> annotations) {
                    _annotations = annotations;
                    _loadingTask = null;
                    performLoaded();
                }
            };

            _loadingTask.execute();
        }
    }

    /**
     * Copies the matches into a new list. A null query gives an empty list.
     */
    public List<IAnnotation> getAnnotations(Query<IAnnotation> query) {
        List<IAnnotation> result = new ArrayList<IAnnotation>();

        if (query != null) {
            ResultSet<IAnnotation> annotations = _annotations.retrieve(query);

            for (IAnnotation annot : annotations) {
                result.add(annot);
            }
        }

        return result;
    }

    /**
     * Same as above with one query option applied, such as the page ordering.
     */
    public List<IAnnotation> getAnnotations(Query<IAnnotation> query, QueryOption<IAnnotation> queryOption) {
        List<IAnnotation> result = new ArrayList<IAnnotation>();

        if (query != null) {
            ResultSet<IAnnotation> annotations = _annotations.retrieve(query, QueryFactory.queryOptions(queryOption));

            for (IAnnotation annot : annotations) {
                result.add(annot);
            }
        }

        return result;
    }

    /**
     * A listener that is already registered is not added twice, so it is notified only once per
     * event.
     */
    public void addModificationListener(AnnotationsModificationListener listener) {
        if (_annotationsModificationListeners != null && !_annotationsModificationListeners.contains(listener)) {
            _annotationsModificationListeners.add(listener);
        }
    }

    public void removeModificationListener(AnnotationsModificationListener modificationListener) {
        if (_annotationsModificationListeners != null) {
            _annotationsModificationListeners.remove(modificationListener);
        }
    }

    private void performAnnotationUpdated(IAnnotation annotation, ModificationType modificationType) {
        for (AnnotationsModificationListener listener : _annotationsModificationListeners) {
            listener.onAnnotationUpdated(annotation, modificationType);
        }
    }

    private void performLoaded() {
        for (AnnotationsModificationListener listener : _annotationsModificationListeners) {
            listener.onLoaded();
        }
    }

    /**
     * A single buffer shared by every getPageReference call and cleared at the start of each one.
     */
    StringBuilder _stringBuilder = new StringBuilder();

    /**
     * Builds the "article/spread/page" reference. For example, (3, 2, 1) gives "3/2/1".
     */
    private String getPageReference(int article, int spread, int page) {
        _stringBuilder.setLength(0);
        _stringBuilder.append(article);
        _stringBuilder.append("/");
        _stringBuilder.append(spread);
        _stringBuilder.append("/");
        _stringBuilder.append(page);

        return _stringBuilder.toString();
    }

    public IAnnotation getBookmark(int article, int spread, int page) {
        return getBookmark(getPageReference(article, spread, page));
    }

    /**
     * Bookmark ids are "BOOKMARK#" followed by the page reference, as createBookmark sets them, so
     * an exact id match finds the page's bookmark. It returns null before loading, for an empty
     * reference, or when no bookmark exists.
     */
    public IAnnotation getBookmark(String pageReference) {
        IAnnotation res = null;

        if (_annotations != null && !TextUtils.isEmpty(pageReference)) {
            Query<IAnnotation> query = QueryFactory.and(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue()),
                    QueryFactory.equal(IAnnotationAttributes.ANNOTATION_ID, "BOOKMARK#" + pageReference));

            ResultSet<IAnnotation> bookmarks = _annotations.retrieve(query);

            if (bookmarks.size() > 0) {
                res = bookmarks.uniqueResult();
            }
        }

        return res;
    }

    /**
     * Uses a prefix match on the id. The prefix "BOOKMARK#3/2/" matches "BOOKMARK#3/2/0" and
     * "BOOKMARK#3/2/1". No ordering option is given.
     */
    public List<IAnnotation> getBookmarks(String spreadReference) {
        List<IAnnotation> annotations = new ArrayList<IAnnotation>();

        if (_annotations != null && !TextUtils.isEmpty(spreadReference)) {
            Query<IAnnotation> query = QueryFactory.and(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue()),
                    QueryFactory.startsWith(IAnnotationAttributes.ANNOTATION_ID, "BOOKMARK#" + spreadReference));

            ResultSet<IAnnotation> bookmarks = _annotations.retrieve(query);

            if (bookmarks.size() > 0) {
                for (IAnnotation annot : bookmarks) {
                    annotations.add(annot);
                }
            }
        }

        return annotations;
    }


    /**
     * Every bookmark in the issue, in page order, or an empty list before loading.
     */
    public List<IAnnotation> getBookmarks() {

        List<IAnnotation> annotations = new ArrayList<IAnnotation>();

        if (_annotations != null) {
            Query<IAnnotation> query = QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue());
            ResultSet<IAnnotation> bookmarks = _annotations.retrieve(query, QueryFactory.queryOptions(_orderByPageLocation));

            for (IAnnotation annot : bookmarks) {
                annotations.add(annot);
            }
        }

        return annotations;

    }

    /**
     * Only annotations of type NOTE, in page order. An empty list is returned before loading.
     */
    public List<IAnnotation> getNotes() {
        List<IAnnotation> annotations = new ArrayList<IAnnotation>();

        if (_annotations != null) {
            Query<IAnnotation> query = QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.NOTE.getValue());
            ResultSet<IAnnotation> notes = _annotations.retrieve(query, QueryFactory.queryOptions(_orderByPageLocation));

            for (IAnnotation annot : notes) {
                annotations.add(annot);
            }
        }

        Collections.sort(annotations, new Comparator<IAnnotation>() {

            @Override
            public int compare(IAnnotation lhs, IAnnotation rhs) {
                return 0;
            }
        });
        return annotations;
    }

    /**
     * Remote changes are checked before synchronizing, so the answer reflects the state before the
     * sync runs. Both calls run on the calling thread. A reload is posted only when remote changes
     * were reported.
     */
    public void synchronize() {
        if (_synchClient != null) {
            boolean hasDistantChanges = _synchClient.hasDistantChanges(_userId, _appId);
            _synchClient.synchronize(_userId, _appId);

            if (hasDistantChanges) {
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        load();
                    }
                });
            }
        }
    }

    /**
     * The id comes from the page reference, so a page has at most one bookmark id. The annotation
     * is only built here; it reaches memory and storage through save.
     */
    public IAnnotation createBookmark(String pageReference, String pageName, String metadata) {
        IAnnotation annotation = new Annotation(AnnotationTypeEnum.BOOKMARK);
        annotation.setPath(pageReference);
        annotation.setId("BOOKMARK#" + pageReference);
        annotation.setModificationDate(getDateWithLocalOffset());
        annotation.setCreationDate(getDateWithLocalOffset());
        annotation.setIssueId(_issueId);
        annotation.setUserId(_userId);
        annotation.setTitle(pageName);
        annotation.setMetadata(metadata);

        return annotation;
    }

    /**
     * A random UUID id makes each note distinct, even on the same page. As with bookmarks, nothing
     * is stored until save is called.
     */
    public IAnnotation createNote(String pageReference, String title, String note, String metadata) {
        IAnnotation annotation = new Annotation(AnnotationTypeEnum.NOTE);
        annotation.setPath(pageReference);
        annotation.setId(UUID.randomUUID().toString());
        annotation.setIssueId(_issueId);
        annotation.setUserId(_userId);
        annotation.setTitle(title);
        annotation.setModificationDate(getDateWithLocalOffset());
        annotation.setCreationDate(getDateWithLocalOffset());
        annotation.setNote(note);
        annotation.setMetadata(metadata);

        return annotation;
    }

    public List<IAnnotation> getNotes(int article, int spread, int page) {
        return getNotes(getPageReference(article, spread, page));
    }

    /**
     * Matches every non-bookmark type on exactly this reference that has a title. It returns null,
     * not an empty list, before loading or for an empty reference.
     */
    public List<IAnnotation> getNotes(String pageReference) {
        List<IAnnotation> annotations = null;
        if (_annotations != null && !TextUtils.isEmpty(pageReference)) {
            annotations = new ArrayList<IAnnotation>();

            Query<IAnnotation> query = QueryFactory.not(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue()));
            query = QueryFactory.and(query, QueryFactory.equal(IAnnotationAttributes.ANNOTATION_REFERENCE, pageReference));
            query = QueryFactory.and(query, QueryFactory.has(IAnnotationAttributes.ANNOTATION_TITLE));
            ResultSet<IAnnotation> notes = _annotations.retrieve(query, QueryFactory.queryOptions(_orderByPageLocation));

            for (IAnnotation annot : notes) {
                annotations.add(annot);
            }
        }

        return annotations;
    }

    /**
     * Every non-bookmark annotation in page order, whether or not it has a title.
     */
    public List<IAnnotation> getAnnotationsAndNotes() {

        List<IAnnotation> annotations = new ArrayList<IAnnotation>();

        if (_annotations != null) {
            Query<IAnnotation> query = QueryFactory.not(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue()));
            ResultSet<IAnnotation> notes = _annotations.retrieve(query, QueryFactory.queryOptions(_orderByPageLocation));

            for (IAnnotation annot : notes) {
                annotations.add(annot);
            }
        }

        return annotations;
    }

    /**
     * Returns the live indexed collection, which is null before the first load.
     */
    public IndexedCollection<IAnnotation> getAnnotations() {
        return _annotations;
    }

    /**
     * On a background task, it stamps a fresh modification date, saves the annotation and then
     * saves a ReferenceCaches row for this app, user and issue with that same date. Exceptions are
     * printed and are not reported to callers or listeners.
     */
    private void internalSave(IAnnotation annotation) {
        AsyncTask<IAnnotation, Object, Object> saveTask = new AsyncTask<IAnnotation, Object, Object>() {

            @Override
            protected Object doInBackground(IAnnotation... params) {
                try {
                    IAnnotation annotation = params[0];

                    if (annotation != null) {
                        // Overwrites any earlier modification date with the network-corrected clock.
                        annotation.setModificationDate(getDateWithLocalOffset());
                        _annotationsEntities.getAnnotationRepository().save(annotation);

                        ReferenceCaches referenceCaches = new ReferenceCaches();
                        referenceCaches.setAppId(_appId);
                        referenceCaches.setUserId(_userId);
                        referenceCaches.setRefId(_issueId);
                        referenceCaches.setModificationDate(annotation.getModificationDate());

                        _annotationsEntities.getReferenceCachesRepository().save(referenceCaches);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        };

        saveTask.execute(annotation);
    }

    /**
     * Looks up by id through the hash index and returns null when nothing matches.
     */
    public IAnnotation getAnnotation(String id) {
        IAnnotation annot = null;

        Query<IAnnotation> query = QueryFactory.equal(IAnnotationAttributes.ANNOTATION_ID, id);
        ResultSet<IAnnotation> result = _annotations.retrieve(query);

        if (result.size() > 0) {
            annot = result.uniqueResult();
        }

        return annot;
    }

    /**
     * Does nothing before loading. An unknown id is added as New. A different instance with a
     * known id replaces the stored one. The same instance is reported as Updated without touching
     * the collection, because its changes are already in place. Listeners are notified before the
     * background write finishes.
     */
    public void save(IAnnotation annotation) {
        if (_annotations != null) {
            ModificationType modifType = ModificationType.Updated;

            IAnnotation annot = getAnnotation(annotation.getId());

            if (annot == null) {
                annot = annotation;
                modifType = ModificationType.New;

                _annotations.add(annot);
            } else if (annot != annotation) {
                modifType = ModificationType.Updated;

                _annotations.remove(annot);
                _annotations.add(annotation);
            }

            // Clears the deleted flag so that saving a previously deleted annotation brings it
            // back for later loads.
            annotation.isDeleted(false);
            internalSave(annotation);

            performAnnotationUpdated(annotation, modifType);
        }
    }

    /**
     * Works on the stored instance found by id, not on the argument. It flags that instance as
     * deleted, removes it from memory, notifies listeners and then persists the flag, so the
     * deleted=0 filter keeps it out of later loads. An unknown id does nothing.
     */
    public void delete(IAnnotation annotation) {
        if (annotation != null) {
            IAnnotation annot = getAnnotation(annotation.getId());

            if (annot != null) {
                annot.isDeleted(true);

                _annotations.remove(annot);
                ModificationType modifType = ModificationType.Deleted;

                performAnnotationUpdated(annot, modifType);
                internalSave(annot);
            }
        }
    }

    /**
     * In portrait, each page toggles its own bookmark. In other orientations, the bookmark is
     * toggled for the whole spread: any bookmark on the spread removes all of them, otherwise one
     * is added for the given page.
     */
    public void toggleBookmark(String reference, String pageName, String metadata) {
        if (_context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            IAnnotation bookmark = getBookmark(reference);

            if (bookmark == null) {
                bookmark = createBookmark(reference, pageName, metadata);
                save(bookmark);
            } else {
                delete(bookmark);
            }
        } else {
            //Get reference for the spread--> removing page location from the string
            String spreadReference = reference.substring(0, reference.length() - 1);
            //get all bookmarks on the spread
            List<IAnnotation> annotations = getBookmarks(spreadReference);
            if (annotations != null && annotations.size() > 0) {
                //If there is bookmarks remove all the bookmarks
                for (IAnnotation bookmark : annotations) {
                    delete(bookmark);
                }
            } else {
                //no bookmark we add a new bookmark
                IAnnotation bookmark = createBookmark(reference, pageName, metadata);
                save(bookmark);
            }
        }
    }


    /**
     * Adds _timeDiff to the device clock. With an adopted offset of 900000 ms, every timestamp
     * moves by fifteen minutes; otherwise the device time is used as is.
     */
    public long getDateWithLocalOffset() {

        return System.currentTimeMillis() + _timeDiff;

    }

    public String getIssueId() {
        return _issueId;
    }

    /**
     * Unlike the constructor, this stores null as given. Nothing is reloaded here; the new id
     * applies to later loads, new annotations and ReferenceCaches rows.
     */
    public void setIssueId(String issueId) {
        this._issueId = issueId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getAppId() {
        return _appId;
    }

    public void setAppId(String _appId) {
        this._appId = _appId;
    }
}
