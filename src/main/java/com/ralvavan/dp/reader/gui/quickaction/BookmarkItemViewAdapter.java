/*
 * Feeds the bookmark list with AFGenAdapter-built views and, on each getView, binds the row's
 * delete button. A delete removes the annotation through the AnnotationsManager, drops the item
 * from the adapter's data and redraws the list.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

/**
 * Adapter of the bookmark list dialog: one {@link BookmarkItemView} per bookmark; its delete
 * button deletes the bookmark and takes it off the list.
 */
public class BookmarkItemViewAdapter extends AFGenAdapter<AnnotationItem> {

    protected AnnotationsManager _manager;

    public BookmarkItemViewAdapter(Activity activity, AnnotationsManager manager, List<AnnotationItem> items, Class<BookmarkItemView> itemClass) {
        super(activity, items, itemClass);
        _manager = manager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast below requires AFGenAdapter to return BookmarkItemView rows.
        View view = super.getView(position, convertView, parent);
        ((BookmarkItemView) view).setOnDeleteButtonClickListener(new BookmarkItemView.OnDeleteAnnotationItem() {
            @Override
            public void onDelete(AnnotationItem annotationItem) {
                // The item comes from the callback, not from position, so a recycled row deletes
                // the bookmark it currently shows; the manager is updated before the list so the
                // row vanishes only after deletion.
                _manager.delete(annotationItem.getAnnotation());
                _dataItems.remove(annotationItem);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
