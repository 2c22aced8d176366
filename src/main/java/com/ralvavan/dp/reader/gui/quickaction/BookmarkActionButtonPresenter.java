/*
 * Keeps a bookmark toggle button in step with whether the visible page or spread carries a
 * bookmark, and opens a dialog listing every bookmark when a glasspane feature is asked to become
 * visible. The constructor wires all of it: glasspane requests come from the shared dispatcher,
 * load and change events from the annotations manager, page changes and animation ends from the
 * reader view, and toggles from the button. Most paths end in isBookmarked(), which reads the
 * activity orientation and the reader view's current references. _bookmarkTask is shared between
 * the dispatcher callback and the task itself so that only one bookmark load runs at a time.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This action listen for bookmark state of the current page and display
 * a visual indicator or show a list of bookmark.
 */
public class BookmarkActionButtonPresenter {

    /** manager. */
    private AnnotationsManager _manager;
    /** reader view to control. */
    private ReaderView _readerView;
    /** view to control/update. */
    private IActionButtonView _view;

    /** Host activity. */
    private Activity _activity;
    /** Running task getting bookmarks. */
    private AsyncTask<Object, Object, List<AnnotationItem>> _bookmarkTask = null;

    /**
     * Build an instance.
     *
     * @param mainActivity host activity
     * @param manager annotations manager to look at
     * @param readerView reader view to control
     * @param view view to udpate
     */
    public BookmarkActionButtonPresenter(final Activity mainActivity,
                                         final AnnotationsManager manager,
                                         final ReaderView readerView,
                                         IActionButtonView view)
    {
        // The fields are set before any listener is registered, because every listener below reads
        // them through this instance.
        _activity = mainActivity;

        _view = view;
        _readerView = readerView;
        _manager = manager;
        DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, new OnGlasspaneChangeRequest() {
            @Override
            public void requestToggleFeatureWithAnimation(int feature, Object sender) {
                // Nothing to do
            }

            @Override
            public void requestFeatureVisibility(int feature, boolean show, boolean animated, Object sender) {
                // Hide requests do nothing, and the feature value is not inspected, so a show
                // request for any feature opens the bookmark list.
                if (show) {
                    // _bookmarkTask is non-null while a load is running, so show requests that
                    // arrive during a load are ignored instead of opening a second dialog.
                    if (_bookmarkTask == null) {
                        _bookmarkTask = new AsyncTask<Object, Object, List<AnnotationItem>>() {
                            @Override
                            protected List<AnnotationItem> doInBackground(Object... arg0) {
                                // This runs off the UI thread and turns each bookmark annotation
                                // into an AnnotationItem; with no bookmarks it returns an empty
                                // list.
                                List<AnnotationItem> annotationsItem = new ArrayList<AnnotationItem>();
                                List<IAnnotation> annotations = _manager.getBookmarks();

                                for (IAnnotation annotation : annotations) {
                                    annotationsItem.add(AnnotationItemFactory.create(_readerView.getContext(), _readerView.getAVEDocument(), annotation));
                                }
                                return annotationsItem;
                            }

                            @Override
                            protected void onPostExecute(List<AnnotationItem> annotationsItem) {
                                // onPostExecute runs on the UI thread, so the dialog is built here
                                // and not in doInBackground.
                                BookmarkItemViewAdapter adapter = new BookmarkItemViewAdapter(mainActivity, _manager, annotationsItem, BookmarkItemView.class);

                                View bookmarkView = _activity.getLayoutInflater().inflate(R.layout.afdpreader_layout_bookmarks_dialog, null);
                                GridView bookmarkGridView = (GridView) bookmarkView.findViewById(R.id.list_bookmarks);

                                View emptyView = bookmarkView.findViewById(R.id.empty_bookmarks_layout);
                                // When the adapter has no items, the grid shows the empty layout
                                // instead, so the dialog still opens with zero bookmarks.
                                bookmarkGridView.setEmptyView(emptyView);

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_activity);
                                alertDialogBuilder.setView(bookmarkView);

                                // The dialog is created before the click listener is set so that
                                // the listener can capture it and dismiss it after navigating.
                                final AlertDialog dialog = alertDialogBuilder.create();

                                bookmarkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The tapped position is mapped to its adapter item, and
                                        // that item's annotation location is passed to the reader
                                        // view.
                                        IAnnotation result = ((AnnotationItem) parent.getAdapter().getItem(position)).getAnnotation();
                                        readerView.goToLocation(result.getLocation());
                                        dialog.dismiss();
                                    }
                                });
                                bookmarkGridView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                dialog.show();
                                // Clearing the task only after the dialog is shown lets the next
                                // show request start a fresh load.
                                _bookmarkTask = null;
                            }
                        };
                        // execute() takes no arguments because doInBackground ignores its
                        // parameters.
                        _bookmarkTask.execute();
                    }
                }
            }
        });
        _manager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {

            @Override
            public void onLoaded() {
                // Check current bookmark button visual
                _view.checked(isBookmarked());
            }

            @Override
            public void onAnnotationUpdated(IAnnotation annotation,
                    AnnotationsManager.ModificationType type) {

                // -1 means no toast; it is kept only when a bookmark was created or deleted.
                int id = -1;

                // Changes to other annotation types leave the button untouched and show no toast.
                if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {

                    // Check current bookmark button visual
                    _view.checked(isBookmarked());
                    _view.show();

                    // For example, toggling off a bookmarked page reports Deleted, so the
                    // unbookmark message is shown. Other modification types refresh the button but
                    // show no toast.
                    if (type == AnnotationsManager.ModificationType.Deleted) {
                        id = R.string.afdpreader_unbookmark_this_page;
                    }
                    else if (type == AnnotationsManager.ModificationType.New) {
                        id = R.string.afdpreader_bookmark_this_page;
                    }
                }

                if (id != -1) {
                    final Toast toast = Toast.makeText(_readerView.getContext(), id, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // Handle the current page change
        _readerView.getGlobalListener().addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener() {
            @Override
            public void onGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex) {
                // The button is shown (faded in) only when the new page is bookmarked; otherwise
                // only its checked state is refreshed.
                boolean bookmarked = isBookmarked();
                _view.checked(isBookmarked());
                if (bookmarked)
                    _view.show();
            }
        });

        // Handle changes while an animation or a touch was occuring.
        _readerView.getGlobalListener().addOnLayoutContainerAnimationEnded(new ReaderGlobalListener.OnLayoutContainerAnimationEndedListener() {
            @Override
            public void onAnimationEnded(LayoutContainer sender) {
                // The page can change while an animation or touch is in progress, so the state is
                // recomputed once the animation ends, without showing the button.
                _view.checked(isBookmarked());
            }
        });

        _view.addInteractionListener(new IActionButtonView.InteractionListener() {

            @Override
            public void onToggle() {
                // The manager gets the current page reference, a display caption from the current
                // page model and metadata built from the reader view. The button is updated from
                // the modification callback above, not here.
                _manager.toggleBookmark(_readerView.getCurrentPageReference(),
                        SpreadHelper.getPageCaptionForDisplay(_readerView.getCurrentLayoutContainer().getPageModel()),
                        AnnotationsUtils.createMetadata(_readerView));
            }
        });
    }

    /**
     * Get the current bookmark status considering current orientation and two
     * pages.
     * 
     * @return true if current view is considered as bookmarked
     */
    private boolean isBookmarked() {
        // In portrait, only the current page reference is checked. Otherwise both spread
        // references are checked, and either one being bookmarked counts.
        boolean res = false;

        if (_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            IAnnotation bookmark = _manager.getBookmark(_readerView.getCurrentPageReference());
            res = (bookmark != null);
        } else {
            IAnnotation bookmark = _manager.getBookmark(_readerView.getSpreadReference(0));
            res = (bookmark != null);
            // The second lookup runs only if the first found nothing. For example, with a bookmark
            // on spread reference 1 only, the first lookup gives null and the second gives true.
            if (!res) {
                bookmark = _manager.getBookmark(_readerView.getSpreadReference(1));
                res = (bookmark != null);
            }
        }

        return res;
    }
}
