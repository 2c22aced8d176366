/*
 * A list row that shows one search hit: a preview image loaded from a local file, a "Page <name>"
 * title and an HTML-formatted text snippet. The layout is inflated once in the constructor and its
 * child views are kept in fields. updateModel refills them from a SearchResult each time it is
 * called, and setColors can replace the default white text color.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.os.Task;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class SearchItemView extends AFItem<SearchResult> {

    private LinearLayout _root;

    TextView _textView;
    SimpleDraweeView _preview;
    TextView _titleTextView;
    Task<String, Bitmap> _task = null;

    public SearchItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added by hand, so layout_* attributes on the XML root
        // are not applied.
        _root = (LinearLayout) inflater.inflate(R.layout.afdpreaderengine_search_item_view, null);
        this.addView(_root);
        _preview = (SimpleDraweeView) _root.findViewById(R.id.afdpreaderengine_search_item_view_preview);
        _textView = (TextView) _root.findViewById(R.id.afdpreaderengine_search_item_view_text);
        _titleTextView = (TextView) _root.findViewById(R.id.afdpreaderengine_search_item_view_title_text);
        _titleTextView.setTextColor(Color.WHITE);
        _textView.setTextColor(Color.WHITE);
    }

    @Override
    public void updateModel(SearchResult model) {

        // Translucent black: alpha 0xaa (170 of 255) with all color channels at zero.
        this.setBackgroundColor(0xaa000000);
        _titleTextView.setText("Page " + model.pageName);
        // Literal CRLF pairs in the stored snippet become spaces before the HTML markup is parsed.
        _textView.setText(Html.fromHtml(model.snippet.replaceAll("\\r\\n", " ")));
        // previewPath must not be null, since new File(null) throws NullPointerException.
        _preview.setImageURI(Uri.fromFile(new File(model.previewPath)));
    }

    /**
     * Only vibrantCol is applied, to both text views, replacing the white set in the constructor.
     */
    public void setColors(@ColorInt int vibrantCol, @ColorInt int accentCol) {
        _titleTextView.setTextColor(vibrantCol);
        _textView.setTextColor(vibrantCol);
    }
}
