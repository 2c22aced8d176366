/*
 * Sliding side panel holding a vertical list of annotations, one text row each. The owner first
 * hands in an AnnotationBarImpl with setAnnotationImpl, then gets an adapter from createAdapter
 * over its own list and installs it with setAdapter. A tapped row is passed back to the impl;
 * setColors repaints existing rows by notifying the adapter.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

import java.util.List;

/**
 * Side panel listing the annotations of the document, one row each. The rows are filled and
 * tapped through an {@link AnnotationBar.AnnotationBarImpl}.
 */
public class AnnotationView extends SlidingView {

    protected LinearLayout _rootLayout;
    protected ListView _listView;
    protected AnnotationBar.AnnotationBarImpl _impl;

    /**
     * Both colours stay white until setColors is called.
     */
    @ColorInt protected int _textColor = Color.WHITE;
    @ColorInt protected int _accentColor = Color.WHITE;

    public AnnotationView(Context context) {
        super(context);
        buildUI();
    }

    protected void buildUI() {
        _rootLayout = new LinearLayout(getContext());
        _rootLayout.setOrientation(LinearLayout.VERTICAL);

        _listView = new ListView(getContext());
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before setAnnotationImpl are ignored.
                if (_impl != null) {
                    // The item is cast to IAnnotation, so the list must hold an adapter of
                    // annotations.
                    _impl.onAnnotationClicked((IAnnotation) parent.getAdapter().getItem(position));
                }
            }
        });
        _rootLayout.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(_rootLayout);
    }

    public void setAnnotationImpl(AnnotationBar.AnnotationBarImpl impl) {
        _impl = impl;
    }

    public void setAdapter(ListAdapter adapter) {
        _listView.setAdapter(adapter);
    }

    /**
     * Rows show the title of the annotation, else its note, else its page; bookmarks are drawn in
     * the accent colour.
     */
    public ArrayAdapter<IAnnotation> createAdapter(List<IAnnotation> annotations) {
        // Resource id 0 is never inflated, because getView builds each row itself.
        return new ArrayAdapter<IAnnotation>(getContext(), 0, annotations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are; only new rows get padding, text size and
                // single-line ellipsis, while text and colour are set on every call.
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(getContext());
                    int padding = Pixels.convertDipsToPixels(12);
                    row.setPadding(padding, padding, padding, padding);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    row.setSingleLine(true);
                    row.setEllipsize(TextUtils.TruncateAt.END);
                }
                IAnnotation annotation = getItem(position);
                // Text falls back in order: a title of "Intro" wins; an empty title with a note
                // shows the note; with both empty the path is shown.
                String text = annotation.getTitle();
                if (TextUtils.isEmpty(text)) {
                    text = annotation.getNote();
                }
                if (TextUtils.isEmpty(text)) {
                    text = annotation.getPath();
                }
                row.setText(text);
                // Colour is reset on each bind, so a recycled bookmark row does not keep the
                // accent colour.
                row.setTextColor(annotation.getType() == AnnotationTypeEnum.BOOKMARK ? _accentColor : _textColor);
                return row;
            }
        };
    }

    /**
     * @param textColor the colour of the rows
     * @param accentColor the colour of the bookmark rows and of the list's highlight
     */
    public void setColors(@ColorInt int textColor, @ColorInt int accentColor) {
        _textColor = textColor;
        _accentColor = accentColor;
        _listView.setCacheColorHint(Color.TRANSPARENT);
        // Rows already drawn are rebuilt so they take the new colours at once.
        if (_listView.getAdapter() instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) _listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
