/*
 * Keeps the quick action buttons in step with the notes and bookmark of the page or spread being
 * shown, and turns taps on those buttons into annotation actions. The constructor registers
 * listeners on the annotations manager, the reader view's global listener, the buttons view and
 * the dispatch manager, and clearListeners removes the same six. Each refresh reads the note list
 * through computeNotes and the bookmark state through isBookmarked. Both look at one page in
 * portrait and at both spread sides otherwise. computeNotes also caches the count in
 * _numberOfNotes, which onShowNotes later reads, and the note actions open NotesActivity after
 * storing its extras in ActivityExtraReference.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomiser;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;

import java.util.ArrayList;
import java.util.List;

public class ActionButtonsPresenter
{
    private Activity _activity;
    private ReaderView _readerView;
    private AnnotationsManager _manager;
    private AVEDocument _aveDocument;
    private IActionButtonsView _view;
    /**
     * Annotation changes: onLoaded refreshes both indicators without showing the view, while
     * onAnnotationUpdated also shows the view and may toast.
     */
    AnnotationsManager.AnnotationsModificationListener _annotationsModificationListener = new AnnotationsManager.AnnotationsModificationListener() {

        @Override
        public void onLoaded()
        {
            List<IAnnotation> computedNotes = computeNotes();

            if (computedNotes != null)
            {
                _view.setNumberOfNotes(computedNotes.size());
            }

            _view.isBookmarked(isBookmarked());

        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type)
        {
            List<IAnnotation> computedNotes = computeNotes();
            // A non-bookmark change updates the count, but only when a note list exists, and a
            // bookmark change updates only the toggle. If computeNotes returns null for a
            // non-bookmark change, neither branch runs and the view stays as it is.
            if (computedNotes != null && annotation.getType() != AnnotationTypeEnum.BOOKMARK)
            {
                _view.setNumberOfNotes(computedNotes.size());
                _view.show();
            }
            else if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
            {
                _view.isBookmarked(isBookmarked());
                _view.show();
            }
            // -1 means no toast, so only New or Deleted changes to notes or bookmarks produce a
            // message; any other modification type is silent.
            int toastMessage = -1;
            if (annotation.getType() == AnnotationTypeEnum.NOTE)
            {
                if (type == AnnotationsManager.ModificationType.Deleted)
                {
                    toastMessage = R.string.note_deleted;
                }
                else if (type == AnnotationsManager.ModificationType.New)
                {
                    toastMessage = R.string.note_added;
                }

            }
            else if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
            {
                if (type == AnnotationsManager.ModificationType.Deleted)
                {
                    toastMessage = R.string.afdpreader_unbookmark_this_page;
                }
                else if (type == AnnotationsManager.ModificationType.New)
                {
                    toastMessage = R.string.afdpreader_bookmark_this_page;
                }
            }

            if (toastMessage != -1)
            {
                Toast messageToast = Toast.makeText(_readerView.getContext(), toastMessage, Toast.LENGTH_SHORT);
                messageToast.show();
            }
        }
    };

    /**
     * After a page change the view is shown only if a note list exists or the page is bookmarked.
     * In landscape computeNotes always returns a list, so the view is always shown there.
     */
    ReaderGlobalListener.OnGoToPageInArticleListener _onGoToPageInArticleListener = new ReaderGlobalListener.OnGoToPageInArticleListener() {

        @Override
        public void onGoToPageInArticle(LayoutContainer sender, int article, int page)
        {
            List<IAnnotation> computedNotes = computeNotes();
            boolean show = false;
            if (computedNotes != null)
            {
                _view.setNumberOfNotes(computedNotes.size());
                show = true;
            }
            boolean wasBookmarked = isBookmarked();
            _view.isBookmarked(isBookmarked());
            if (wasBookmarked)
            {
                show = true;
            }

            if (show)
            {
                _view.show();
            }

        }
    };

    /**
     * After a layout animation, the notes are counted on an AsyncTask worker thread. The view is
     * then updated in onPostExecute on the UI thread, where the bookmark state is also read.
     */
    ReaderGlobalListener.OnLayoutContainerAnimationEndedListener _onLayoutContainerAnimationEndedListener = new ReaderGlobalListener.OnLayoutContainerAnimationEndedListener() {

        @Override
        public void onAnimationEnded(LayoutContainer sender)
        {
            AsyncTask<Object, Object, Integer> task = new AsyncTask<Object, Object, Integer>() {

                @Override
                protected Integer doInBackground(Object... params)
                {
                    List<IAnnotation> computedNotes = computeNotes();
                    // A null list counts as 0, so onPostExecute always receives a number and
                    // always shows the view.
                    return computedNotes != null ? computedNotes.size() : Integer.valueOf(0);
                }

                @Override
                protected void onPostExecute(Integer numberOfNotes)
                {
                    _view.setNumberOfNotes(numberOfNotes);
                    _view.isBookmarked(isBookmarked());
                    _view.show();
                }
            };

            task.execute();
        }
    };

    /**
     * Number of notes found by the last call to computeNotes().
     */
    private int _numberOfNotes;

    /**
     * Handles taps forwarded by the buttons view.
     */
    IActionButtonsView.InteractionListener _interactionListener = new IActionButtonsView.InteractionListener() {

        @Override
        public void onShowNotes()
        {
            // NotesActivity gets a flag rather than the count: 3 notes found by the last
            // computeNotes pass 1, and none pass 0. The cached value comes from whichever refresh
            // ran last.
            int numberOfNotes = 1;
            if (_numberOfNotes == 0)
            {
                numberOfNotes = 0;
            }
            // Extras are keyed by NotesActivity.class and stored before startActivity, so they are
            // in place when the activity is launched; no customising annotation is passed here.
            ActivityExtraReference.getInstance().putExtras(NotesActivity.class, _manager, _readerView.getCurrentPageReference(), numberOfNotes, null, AnnotationsUtils.createMetadata(_readerView));

            Intent notesIntent;
            notesIntent = new Intent(_activity, NotesActivity.class);
            _activity.startActivity(notesIntent);
        }

        @Override
        public void onCreateNote()
        {

            // Creating a note always passes 0, whatever notes the page already has.
            ActivityExtraReference.getInstance().putExtras(NotesActivity.class, _manager, _readerView.getCurrentPageReference(), 0, null, AnnotationsUtils.createMetadata(_readerView));

            Intent notesIntent;
            notesIntent = new Intent(_activity, NotesActivity.class);
            _activity.startActivity(notesIntent);
        }

        @Override
        public void onToggleBookmark()
        {
            // Toggles only the current page reference, even in landscape, where isBookmarked
            // checks both spread sides.
            _manager.toggleBookmark(_readerView.getCurrentPageReference(), SpreadHelper.getPageCaptionForDisplay(_readerView.getCurrentLayoutContainer().getPageModel()),
                    AnnotationsUtils.createMetadata(_readerView));
        }

        @Override
        public void onConfigurationChanged()
        {
            // The refresh runs 500 ms later through the reader view's message queue, not inside
            // the configuration callback, and it uses the same show rule as a page change.
            _readerView.postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    List<IAnnotation> computedNotes = computeNotes();
                    boolean show = false;
                    if (computedNotes != null)
                    {
                        _view.setNumberOfNotes(computedNotes.size());
                        show = true;
                    }
                    boolean wasBookmarked = isBookmarked();
                    _view.isBookmarked(isBookmarked());
                    if (wasBookmarked)
                    {
                        show = true;
                    }

                    if (show)
                    {
                        _view.show();
                    }
                }
            }, 500l);
        }
    };

    /**
     * The view is shown first and then hidden with disable if the quick action setting is off.
     * Each registration below has a matching removal in clearListeners.
     */
    public ActionButtonsPresenter(Activity mainActivity, AnnotationsManager manager, ReaderView readerView, IActionButtonsView view)
    {
        this._activity = mainActivity;
        this._view = view;
        this._readerView = readerView;
        this._manager = manager;
        this._view.show();

        this._aveDocument = this._readerView.getAVEDocument();
        if (!ReaderPersistance.getInstance().isQuickActionButtonActivated())
        {
            this._view.disable();
        }
        this._manager.addModificationListener(_annotationsModificationListener);
        this._readerView.getGlobalListener().addOnGoToPageInArticleListener(_onGoToPageInArticleListener);
        this._readerView.getGlobalListener().addOnLayoutContainerAnimationEnded(_onLayoutContainerAnimationEndedListener);
        this._view.addInteractionListener(_interactionListener);

        DispatchListenersManager.getInstance().addListener(SelectionCustomiser.OnCreateNoteRequest.class, _onCreateNoteRequest);
        DispatchListenersManager.getInstance().addListener(OnQuickActionActivatedResquest.class, _onQuickActionActivatedResquest);

    }

    /**
     * In landscape, the left and right spread notes are merged: 2 on the left and 3 on the right
     * return a 5-element list, and no notes give an empty list. In portrait the manager's result
     * is returned as it is, so null leaves _numberOfNotes unchanged.
     */
    private List<IAnnotation> computeNotes() {
        List<IAnnotation> notes = null;
        if (_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            notes = _manager.getNotes(_readerView.getCurrentPageReference());
        }
        else
        {
            // Start from an empty list so that landscape never returns null.
            notes = new ArrayList<IAnnotation>();
            List<IAnnotation> notesLeft = _manager.getNotes(_readerView.getSpreadReference(0));
            if (notesLeft != null)
            {
                notes = notesLeft;
            }
            List<IAnnotation> notesRight = _manager.getNotes(_readerView.getSpreadReference(1));
            if (notesRight != null)
            {
                notes.addAll(notesRight);
            }
        }

        if (notes != null)
        {
            _numberOfNotes = notes.size();
        }

        return notes;
    }

    /**
     * In landscape, the spread counts as bookmarked if either side has a bookmark; the right side
     * is queried only when the left has none.
     */
    private boolean isBookmarked() {
        boolean bookmarked = false;
        if (_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            IAnnotation bookmarkedAnnotation = _manager.getBookmark(_readerView.getCurrentPageReference());
            bookmarked = bookmarkedAnnotation != null ? true : false;
        }
        else
        {
            IAnnotation bookmarkedAnnotation = _manager.getBookmark(_readerView.getSpreadReference(0));
            bookmarked = bookmarkedAnnotation != null ? true : false;
            if (!bookmarked)
            {
                bookmarkedAnnotation = _manager.getBookmark(_readerView.getSpreadReference(1));
                bookmarked = bookmarkedAnnotation != null ? true : false;
            }
        }

        return bookmarked;
    }

    /**
     * Undoes every registration made in the constructor, so the presenter stops receiving
     * callbacks.
     */
    public void clearListeners()
    {
        this._manager.removeModificationListener(_annotationsModificationListener);
        this._readerView.getGlobalListener().removeOnGoToPageInArticleListener(_onGoToPageInArticleListener);
        this._readerView.getGlobalListener().removeOnLayoutContainerAnimationEnded(_onLayoutContainerAnimationEndedListener);
        this._view.removeInteractionListener(_interactionListener);
        DispatchListenersManager.getInstance().removeListener(SelectionCustomiser.OnCreateNoteRequest.class, _onCreateNoteRequest);
        DispatchListenersManager.getInstance().removeListener(OnQuickActionActivatedResquest.class, _onQuickActionActivatedResquest);
    }

    /**
     * Note requests from a text selection pass the customising annotation to NotesActivity and
     * report the request as handled by returning true.
     */
    SelectionCustomiser.OnCreateNoteRequest _onCreateNoteRequest = new SelectionCustomiser.OnCreateNoteRequest() {
        @Override
        public boolean onCreateNote(IAnnotation customisingAnnotation)
        {
            ActivityExtraReference.getInstance().putExtras(NotesActivity.class, _manager, _readerView.getCurrentPageReference(), 0, customisingAnnotation, AnnotationsUtils.createMetadata(_readerView));
            Intent notesIntent = new Intent(_activity, NotesActivity.class);
            _activity.startActivity(notesIntent);
            return true;
        }
    };

    /**
     * Turning quick actions on makes the view visible and fades it in; turning them off removes it
     * from the layout.
     */
    OnQuickActionActivatedResquest _onQuickActionActivatedResquest = new OnQuickActionActivatedResquest() {

        @Override
        public void onQuickActionActivated(boolean activated)
        {
            if (activated)
            {
                _view.enable();
                _view.show();
            }
            else
            {
                _view.disable();
            }
        }
    };

    /**
     * Dispatched through DispatchListenersManager when the quick action setting changes.
     */
    public interface OnQuickActionActivatedResquest
    {
        void onQuickActionActivated(boolean activated);
    }
}
