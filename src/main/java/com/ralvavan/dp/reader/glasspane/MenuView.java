/*
 * Older top menu view: a horizontal row of buttons above a bookmark list that stays hidden until
 * the bookmarks toggle is checked. Every button forwards to the MenuBar.MenuBarImplementation
 * passed in at construction, which also supplies the bookmark adapter. update(article, page)
 * records the reading position and update() uses it to sync the bookmark toggle and select the
 * matching row; fadeOut closes the list. decodeThumb loads a downscaled page thumbnail for
 * BookmarkView rows.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * View of the deprecated top {@link MenuBar}: a row of buttons (close, bookmark, bookmarks,
 * contents, notes, search, clipping) above the list of the document's bookmarks, which opens
 * from the bookmarks button.
 */
@Deprecated
public class MenuView extends LinearLayout {

    /**
     * Set once in the constructor before buildUI, which uses it for every listener and for the
     * list adapter.
     */
    protected MenuBar.MenuBarImplementation _impl;
    protected ToggleButton _bookmarkButton;
    protected ToggleButton _bookmarksListButton;
    protected ListView _bookmarksList;

    /**
     * -1 means no position has been reported yet; update() skips list selection until
     * update(article, page) sets it.
     */
    protected int _currentArticle = -1;
    protected int _currentPage = -1;

    public MenuView(Context context, MenuBar.MenuBarImplementation impl) {
        super(context);
        _impl = impl;
        setOrientation(VERTICAL);
        buildUI();
    }

    protected void buildUI() {
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);

        // The close button ends the reader through the implementation.
        buttons.addView(createButton(R.string.afdpreader_menu_close, new OnClickListener() {
            @Override
            public void onClick(View v) {
                _impl.quitReader();
            }
        }));

        // The toggle label flips with its checked state: checked offers to remove the bookmark,
        // unchecked to add one.
        _bookmarkButton = new ToggleButton(getContext());
        _bookmarkButton.setTextOn(getContext().getString(R.string.afdpreader_unbookmark_this_page));
        _bookmarkButton.setTextOff(getContext().getString(R.string.afdpreader_bookmark_this_page));
        _bookmarkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _impl.toggleBookmarkForCurrentPage();
                // The bookmark store answers later; the button follows it on the next update().
                _bookmarkButton.setChecked(_impl.isCurrentPageBookmarked());
            }
        });
        buttons.addView(_bookmarkButton);

        // Both labels are the same, so only the checked state, not the text, tells whether the
        // list is open.
        _bookmarksListButton = new ToggleButton(getContext());
        _bookmarksListButton.setTextOn(getContext().getString(R.string.afdpreader_bookmarks));
        _bookmarksListButton.setTextOff(getContext().getString(R.string.afdpreader_bookmarks));
        _bookmarksListButton.setChecked(false);
        _bookmarksListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checked state after the click has already flipped it, so a click that
                // checks the toggle opens the list.
                _bookmarksList.setVisibility(_bookmarksListButton.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
        buttons.addView(_bookmarksListButton);

        buttons.addView(createButton(R.string.afdpreader_menu_contents, new OnClickListener() {
            @Override
            public void onClick(View v) {
                _impl.toggleTOC();
            }
        }));
        buttons.addView(createButton(R.string.afdpreader_menu_annotations, new OnClickListener() {
            @Override
            public void onClick(View v) {
                _impl.toggleAnnotation();
            }
        }));
        buttons.addView(createButton(R.string.afdpreader_menu_search, new OnClickListener() {
            @Override
            public void onClick(View v) {
                _impl.toggleSearch();
            }
        }));
        buttons.addView(createButton(R.string.afdpreader_menu_clipping, new OnClickListener() {
            @Override
            public void onClick(View v) {
                _impl.startClippingTool();
            }
        }));
        addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _bookmarksList = new ListView(getContext());
        // The list shows the implementation's BookmarkAdapter, the same one update() queries for
        // positions.
        _bookmarksList.setAdapter(_impl.getDocumentBookmarks());
        _bookmarksList.setVisibility(View.GONE);
        _bookmarksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Precondition: each bookmark's location is a PagePositionLocation, whose internal
                // location gives the section and spread passed to gotoPage.
                IAnnotation bookmark = (IAnnotation) parent.getAdapter().getItem(position);
                PagePositionLocation loc = ((PagePositionLocation) bookmark.getLocation()).getInternalLocation();
                _impl.gotoPage(loc.getNumSection(), loc.getNumSpread());
            }
        });
        // The list gets a fixed height of 240 dips below the buttons.
        addView(_bookmarksList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(240)));
    }

    /**
     * Buttons are plain white text views with 10 dips of padding, not framework buttons.
     */
    private TextView createButton(int textId, OnClickListener listener) {
        TextView button = new TextView(getContext());
        int padding = Pixels.convertDipsToPixels(10);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(Color.WHITE);
        button.setText(textId);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Closes the bookmark list.
     */
    public void fadeOut() {
        // Unchecks the toggle as well as hiding the list, so the next tap on it opens the list
        // again.
        _bookmarksListButton.setChecked(false);
        _bookmarksList.setVisibility(View.GONE);
    }

    /**
     * Refreshes the bookmark button and the bookmark list.
     */
    public void update() {
        // Syncs the toggle with the implementation's current answer, so it catches up after a
        // bookmark change.
        _bookmarkButton.setChecked(_impl.isCurrentPageBookmarked());
        if (_currentArticle >= 0) {
            MenuBar.BookmarkAdapter adapter = _impl.getDocumentBookmarks();
            // The adapter maps an article and page to a row; a negative result, such as for a page
            // with no bookmark, leaves the selection as it is.
            int position = adapter.getAdapterPositionForDocumentPosition(_currentArticle, _currentPage);
            if (position >= 0) {
                _bookmarksList.setSelection(position);
            }
        }
    }

    /**
     * Follows the reading position.
     */
    public void update(int article, int page) {
        // The position is stored first, because update() reads it.
        _currentArticle = article;
        _currentPage = page;
        update();
    }

    /**
     * Row of the bookmark list: thumbnail of the page and its position.
     */
    public class BookmarkView extends LinearLayout {

        protected ImageView _thumbView;
        protected TextView _positionView;

        public BookmarkView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = Pixels.convertDipsToPixels(4);
            setPadding(padding, padding, padding, padding);

            _thumbView = new ImageView(context);
            _thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(_thumbView, new LayoutParams(Pixels.convertDipsToPixels(48), Pixels.convertDipsToPixels(64)));

            _positionView = new TextView(context);
            _positionView.setTextColor(Color.WHITE);
            _positionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            _positionView.setPadding(padding * 2, 0, 0, 0);
            addView(_positionView);
        }

        /**
         * Shows the thumbnail at about 64 dips high and a one-based position: article 0, page 2 is
         * shown as article 1, page 3.
         */
        public void reuse(String thumbPath, int article, int page) {
            _thumbView.setImageBitmap(decodeThumb(thumbPath, Pixels.convertDipsToPixels(64)));
            // The plural form is chosen by the article's page count, and the format receives the
            // one-based article and page.
            _positionView.setText(getContext().getResources().getQuantityString(R.plurals.afdpreader_article,
                    _impl.getNumPagesInArticle(article), article + 1, page + 1));
        }
    }

    /**
     * Decodes the first file of a thumbnail path (spreads list several, ';'-separated) at about
     * the given height; null when there is none.
     */
    static Bitmap decodeThumb(String thumbPath, int height) {
        // An empty or null path gives no image.
        if (TextUtils.isEmpty(thumbPath)) {
            return null;
        }
        // Only the first ';'-separated file is decoded, so a spread with "a.jpg;b.jpg" shows
        // a.jpg.
        String path = thumbPath.split(";")[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Halves the sample size until one more halving would fall below the target: a
        // 1000-pixel-high file with height 64 goes 1, 2, 4, 8 and stops because 1000 / 16 = 62,
        // giving a 125-pixel-high bitmap; height 0 or less skips scaling and keeps the loop from
        // spinning.
        while (height > 0 && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
