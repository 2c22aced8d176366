/*
 * Adapts a list of annotations to an ArrayAdapter and changes only the text of each row. label is
 * shared with AnnotationItemView, so both show the same text for an annotation.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

/**
 * Rows of the notes list: the title of each note, or the start of its text.
 */
class AnnotationsAdapter extends ArrayAdapter<IAnnotation> {

    AnnotationsAdapter(Context context, int resource, List<IAnnotation> annotations) {
        super(context, resource, annotations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The row resource is expected to be a TextView; rows of any other view type keep the text
        // set by ArrayAdapter.
        if (view instanceof TextView) {
            ((TextView) view).setText(label(getItem(position)));
        }
        return view;
    }

    /**
     * Picks the first non-empty value of title, then note, then text. A null annotation, or one
     * whose text is null, gives an empty string, so the views never receive null.
     */
    static String label(IAnnotation annotation) {
        if (annotation == null)
            return "";
        if (!TextUtils.isEmpty(annotation.getTitle()))
            return annotation.getTitle();
        if (!TextUtils.isEmpty(annotation.getNote()))
            return annotation.getNote();
        return annotation.getText() != null ? annotation.getText() : "";
    }
}
