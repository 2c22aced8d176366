/*
 * Shows one annotation's title and note, and when the fragment is destroyed it writes what its two
 * text views hold back through the AnnotationsManager. The host must call the setters for
 * annotation, manager, current page and metadata before the view is created, because onCreateView
 * reads the annotation once and save reads the rest. A null annotation means a new note, so save
 * asks the manager to create one. Calling onCancelRequested before destruction stops that save.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

public class AnnotationDetailsFragment extends Fragment
{

    private IAnnotation _annotation;
    private AnnotationsManager _annotationsManager;
    private String _currentPage;
    private String _metadata;
    private View _detailView;
    private TextView _noteTextView;
    private TextView _noteTitleView;

    /**
     * Set only by onCancelRequested; once true, onDestroy skips save and the edits are dropped.
     */
    private boolean _cancel = false;

    public void setAnnotation(IAnnotation annotation)
    {
        _annotation = annotation;
    }

    /**
     * The arguments bundle is left empty, so all state arrives through the setters rather than
     * through arguments.
     */
    public static AnnotationDetailsFragment newInstance() {
        AnnotationDetailsFragment fragment = new AnnotationDetailsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public AnnotationDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _detailView =  inflater.inflate(R.layout.afdpreader_fragment_annotation_details, container, false);

        _noteTitleView = (TextView) _detailView.findViewById(R.id.note_title);

        _noteTextView = (TextView) _detailView.findViewById(R.id.note_text);
        // Link movement lets links inside the note text respond to taps.
        _noteTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // update view
        if (_annotation != null && _detailView != null)
        {
            _noteTitleView.setText(_annotation.getTitle());

            // A null note leaves the layout's default text in place.
            if (_annotation.getNote() != null) {
                _noteTextView.setText(_annotation.getNote());
            }

        }

        return _detailView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setCurrentPage(String currentPage)
    {
        _currentPage = currentPage;
    }

    public void setMetadata(String metadata){
        _metadata = metadata;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_annotation_details, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Persists only when a manager is set and at least one of title or text is non-empty; if both
     * are empty, nothing is created or updated.
     */
    private void save()
    {
        if (_annotationsManager != null) {

            String title = _noteTitleView.getText().toString();
            String text = _noteTextView.getText().toString();

            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text)) {

                if (title == null)
                    title = "";

                if (_annotation == null)
                {
                    // The new annotation is kept in _annotation, so a later save updates it
                    // instead of creating a second note.
                    _annotation = _annotationsManager.createNote(_currentPage, title, text, _metadata);
                }
                else
                {
                    // An existing note gets a fresh modification date from the manager before its
                    // text and title are replaced.
                    _annotation.setModificationDate(_annotationsManager.getDateWithLocalOffset());
                    _annotation.setNote(text);


                    _annotation.setTitle(title);

                }

                _annotationsManager.save(_annotation);

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Saving happens at destruction, whether the activity finishes or this fragment is popped
        // off the back stack.
        if (!_cancel)
        {
           save();
        }
    }

    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
    }

    public void onCancelRequested() {
        _cancel = true;
    }

}
