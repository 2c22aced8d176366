package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * The marks a page cell of the all-pages grid carries: the bookmark icon, the notes icon, or
 * both.
 */
public class BookmarksImageDecorator {

    protected Drawable _bookmarkDrawable;
    protected Drawable _noteDrawable;
    protected boolean _showBookmark;
    protected boolean _showNotes;

    public BookmarksImageDecorator(Context context, int bookmarkDrawable, int noteDrawable, boolean showBookmark, boolean showNotes) {
        _showBookmark = showBookmark;
        _showNotes = showNotes;
        _bookmarkDrawable = showBookmark ? ContextCompat.getDrawable(context, bookmarkDrawable) : null;
        _noteDrawable = showNotes ? ContextCompat.getDrawable(context, noteDrawable) : null;
    }
}
