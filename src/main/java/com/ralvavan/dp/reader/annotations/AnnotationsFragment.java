/*
 * Lists the notes for the current page and keeps that list in step with an AnnotationsManager.
 * onCreate builds the list with computeNotes, wraps it in an AnnotationsAdapter and registers a
 * modification listener, which onDestroy removes again. For that reason setAnnotationsManager and
 * setCurrentPage must run before onCreate. A tap passes the chosen annotation to the hosting
 * activity, which must implement OnFragmentInteractionListener. A swipe and the multi-choice
 * delete action both ask the manager to delete; the multi-choice path also removes rows itself and
 * closes the activity once the list is empty.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

public class AnnotationsFragment extends Fragment implements AbsListView.OnItemClickListener {


    private String _currentPage;
    private AnnotationsManager _annotationsManager;
    /**
     * The same list object backs _adapter, so changes to it show up after a notify call.
     */
    private List<IAnnotation> _annotations;
    /**
     * Bookmarks are ignored. For notes, New appends, Deleted removes by equality, and any other
     * modification type only invalidates the adapter so that rows are redrawn from the existing
     * list.
     */
    AnnotationsManager.AnnotationsModificationListener _modificationListener = new AnnotationsManager.AnnotationsModificationListener() {
        @Override
        public void onLoaded() {

        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
            if (annotation.getType() != AnnotationTypeEnum.BOOKMARK)
            {
                if (modificationType == AnnotationsManager.ModificationType.New)
                {
                    _annotations.add(annotation);
                    _adapter.notifyDataSetChanged();
                }
                else if (modificationType == AnnotationsManager.ModificationType.Deleted)
                {
                    _annotations.remove(annotation);
                    _adapter.notifyDataSetChanged();
                }
                else {
                    _adapter.notifyDataSetInvalidated();
                }
            }
        }
    };





    private AbsListView _listView;
    private ArrayAdapter<IAnnotation> _adapter;


    private OnFragmentInteractionListener _listener;

    public AnnotationsFragment() {
    }

    /**
     * Never returns null, because a missing list is replaced by an empty one.
     */
    private List<IAnnotation> computeNotes()
    {
        List<IAnnotation> annotations;

        // In portrait, only the notes stored under _currentPage itself are shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            annotations = _annotationsManager.getNotes(_currentPage);
            if (annotations == null)
            {
                annotations = new ArrayList<>();
            }
        } else {

            // In any other orientation, two page paths are built from _currentPage with page
            // numbers 0 and 1, and their notes are joined with page 0's first.
            annotations = new ArrayList<>();

            PagePositionLocation rl = (PagePositionLocation) ReaderLocation.createReaderLocation(0);
            rl.setLocation(_currentPage);
            rl.setNumPage(0);
            List<IAnnotation> list = _annotationsManager.getNotes(rl.getPath());
            if (list != null)
            {
                // The manager's own list for page 0 becomes the result, and page 1's notes are
                // appended onto it.
                annotations = list;
            }
            rl.setNumPage(1);
            list = _annotationsManager.getNotes(rl.getPath());
            if (list!= null)
            {
                annotations.addAll(list);
            }
        }

        return annotations;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // computeNotes reads both _annotationsManager and _currentPage; a null manager here throws
        // NullPointerException.
        _annotations = computeNotes();
        _adapter = new AnnotationsAdapter(getActivity(),
                R.layout.afdpreader_layout_notes_item, _annotations);

        // Registered here and removed in onDestroy, so updates reach _annotations for the
        // fragment's whole life, even while its view is gone.
        _annotationsManager.addModificationListener(_modificationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_annotation, container, false);

        // Set the adapter
        _listView = (AbsListView) view.findViewById(android.R.id.list);
        _listView.setAdapter(_adapter);

        // Set OnItemClickListener so we can be notified on item clicks
        _listView.setOnItemClickListener(this);

        // Create a ListViewTouchListener and attach it the ListView
        if (_listView instanceof ListView) {
            // Swipe-to-dismiss is attached only when the layout's list is a ListView, since the
            // touch listener takes that type.
            _listView.setOnTouchListener(new SwipeDismissListViewTouchListener((ListView) _listView,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        public boolean canDismiss(int position) {
                            // Every row can be swiped away.
                            return true;
                        }

                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            // Only the first reported position is deleted here, and the row leaves
                            // _annotations only when the manager reports a Deleted change to
                            // _modificationListener.
                            final IAnnotation annot = AnnotationsFragment.this._annotations.get(reverseSortedPositions[0]);

                            AnnotationsFragment.this._annotationsManager.delete(annot);

                        }
                    }));
        }


        _listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Counts the rows currently checked and is shown as the action mode title; for
            // example, checking three rows and unchecking one shows "2".
            int nr = 0;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                nr = checked ? nr+1 : nr-1;

                mode.setTitle(Integer.toString(nr));

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Reset for each new action mode so the count starts from zero.
                nr = 0;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu_annotations_multiselection, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean result = false;

                if (item.getItemId() == R.id.action_delete) {

                    SparseBooleanArray selected = _listView.getCheckedItemPositions();

                    // keys are list positions in ascending order, so walk backwards to keep indices valid
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        // A checked-position array can hold false entries for rows that were
                        // unchecked, so only true entries are deleted.
                        if (selected.valueAt(i)) {
                            IAnnotation annot = _annotations.remove(selected.keyAt(i));

                            _annotationsManager.delete(annot);
                        }
                    }


                    // Any entry in the array triggers a refresh, even when every value was false.
                    if (selected.size() > 0) {
                        _adapter.notifyDataSetChanged();
                    }

                    mode.finish();
                    result = true;
                    // Deleting the last note finishes the host activity instead of leaving an
                    // empty list.
                    if (_annotations.size() == 0)
                    {
                        getActivity().finish();
                    }
                }

                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast with a message naming the activity when the host does not
            // implement the callback.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach are dropped by onItemClick.
        _listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes _annotations directly, because the adapter shows that same list.
        if (_listener != null) {
            _listener.onFragmentInteraction(_annotations.get(position));
        }
    }


    /**
     * Returns an unconfigured fragment; callers must then set the manager and current page.
     */
    public static AnnotationsFragment newInstance() {
        AnnotationsFragment fragment = new AnnotationsFragment();

        return fragment;
    }



    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
    }

    public void setCurrentPage(String currentPage) {
        _currentPage = currentPage;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_annotations, menu);
    }

    /**
     * Implemented by the hosting activity to open a tapped annotation.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(IAnnotation annotation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate, so the manager stops calling into this
        // destroyed fragment.
        _annotationsManager.removeModificationListener(_modificationListener);
    }
}
