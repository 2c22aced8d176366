/*
 * Abstract base for the reader's browse bar, a removable linear layout that keeps a
 * BrowseBarListener for reader callbacks and a BrowseBarDescription for its layout.
 * createBrowseBarFromDescription reads the document's best layout for the context and always
 * returns a SpreadBar, substituting a default SpreadBarDescription when the layout has none or a
 * different kind. The chosen description is stored on the bar, and createLayoutParams turns its
 * height and position into FrameLayout parameters, so the description must be set before that
 * call. Subclasses reach pages, thumbnails, page names and navigation through BrowseBarListener.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.List;

public abstract class BrowseBar extends RemoveableLinearLayout {

    /**
     * Stays null until setBrowseBarListener is called; subclasses call back into the reader
     * through it.
     */
    protected BrowseBarListener _browseBarListener;
    /**
     * Read by createLayoutParams, which dereferences it without a null check.
     */
    protected BrowseBarDescription _browseBarDescription;

    public BrowseBar(Context context) {
        super(context);
    }

    public void setBrowseBarListener(BrowseBar.BrowseBarListener browseBarListener) {
        this._browseBarListener = browseBarListener;
    }

    public BrowseBar.BrowseBarListener getBrowseBarListener() {
        return this._browseBarListener;
    }

    public BrowseBarDescription getBrowseBarDescription() {
        return this._browseBarDescription;
    }

    public void setBrowseBarDescription(BrowseBarDescription browseBarDescription) {
        this._browseBarDescription = browseBarDescription;
    }

    public static BrowseBar createBrowseBarFromDescription(Context context, AVEDocument doc, boolean RTL) {
        BrowseBar result = null;
        // The description comes from whichever layout the document picks as best for this context.
        BrowseBarDescription browseBarDescription = doc.getBestLayout(context).getBrowseBar();
        // With no description in the layout, or one that is not a SpreadBarDescription, a default
        // SpreadBarDescription is used, so a SpreadBar is built.
        if (!(browseBarDescription instanceof SpreadBarDescription)) {
            browseBarDescription = new SpreadBarDescription();
        }

        // This test always passes after the fallback above, so result is never null at the next
        // line.
        if (browseBarDescription instanceof SpreadBarDescription) {
            result = new SpreadBar(context, doc, (SpreadBarDescription) browseBarDescription, RTL);
        }

        // When the layout gave no usable description, the default one stored here supplies the
        // height and position later.
        result.setBrowseBarDescription(browseBarDescription);
        return result;
    }

    public android.widget.FrameLayout.LayoutParams createLayoutParams() {
        // The bar takes the full parent width, and its height is converted from the description's
        // dips to device pixels.
        android.widget.FrameLayout.LayoutParams paramsBrowseBar = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT, Pixels
                .convertDipsToPixels(_browseBarDescription.getHeight()));

        // Position 0 pins the bar to the bottom and 1 pins it to the top; any other value leaves
        // the gravity unset.
        if (_browseBarDescription.getPosition() == 0) {
            paramsBrowseBar.gravity = Gravity.BOTTOM;
        }
        else if (_browseBarDescription.getPosition() == 1) {
            paramsBrowseBar.gravity = Gravity.TOP;
        }
        return paramsBrowseBar;
    }

    /**
     * Subclasses that open popups override this so the host can close them.
     */
    public void dismissPopup() {
        // Nothing by default
    }

    /**
     * Tells the bar which article is current; each subclass decides how to show it.
     */
    public abstract void isAtArticle(int articleIndex);

    /**
     * Callbacks the bar uses both to query the document and to drive the reader. Pages are
     * addressed either by a flat page index or by an article index with an index inside that
     * article.
     */
    public static interface BrowseBarListener {

        Page getPage(int articleIndex, int indexInArticle);

        int getNumberOfPages();

        int getNumberOfArticles();

        List<String> getPagesNames();

        Constants.Size getThumbnailBitmapSize(int pageIndex, int thumbHeight);

        /**
         * Two thumbnail overloads: this one scales by a factor, and the next one targets a pixel
         * height.
         */
        Bitmap getThumbnailBitmap(int pageIndex, float factor);

        Bitmap getThumbnailBitmap(int pageIndex, int thumbHeight);

        void onBrowserBarStateTypeChanged(DisplayStateType DisplayStateType);

        /**
         * The animated flag selects between an animated and an instant move; the Old panels in
         * this package pass false.
         */
        void goToLocation(ReaderLocation readerLocation, boolean animated);

        String getDisplayFormat();

        String getFormatedPageIndex(int pageIndex);

        void highlightSearch(SearchResult searchResult);

        void onMenuAction(View v, int locationInPage, AveActionDescription aveActionDescription);

        void goToArticle(int articleIndex);

        void onSeekChanged(int position);

    }
}
