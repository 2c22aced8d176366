/*
 * Shows one annotation as a single padded, vertically centred TextView inside an AFItem row.
 * updateModel takes its text from AnnotationsAdapter.label, so these rows and the notes list label
 * annotations alike.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFItem;

/**
 * Row of an annotation in a generic list: its title (or text).
 */
public class AnnotationItemView extends AFItem<IAnnotation> {

    private final TextView _text;

    public AnnotationItemView(Context context) {
        super(context);
        // 12 density-independent pixels converted to pixels; at a density of 2 that gives 24
        // pixels on each side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        _text = new TextView(context);
        _text.setGravity(Gravity.CENTER_VERTICAL);
        _text.setPadding(padding, padding, padding, padding);
        addView(_text);
    }

    @Override
    public void updateModel(IAnnotation annotation) {
        _text.setText(AnnotationsAdapter.label(annotation));
    }
}
