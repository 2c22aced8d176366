/*
 * Builds the search panel by attaching a SearchBarImpl to this SearchView. Chosen result locations
 * go to the BrowseBarListener without animation, highlight requests are forwarded to it, and the
 * panel gets a translucent black background.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * Reimplementation of the SearchBar Widget
 *
 *
 */
public class SearchBarOld extends SearchView {

	/**
	 * Construct a new SearchBar instance
	 * 
	 * @param context
	 * @param doc
	 * @param browseBarListener
	 */
	public SearchBarOld(Context context, AVEDocument doc, BrowseBar.BrowseBarListener browseBarListener) {
		super(context);

        SearchBar.SearchBarImpl impl = new SearchBar.SearchBarImpl(context, doc)
        {
            @Override
            public void onGoToLocation(ReaderLocation loc) {
                browseBarListener.goToLocation(loc, false);
            }

            @Override
            public void onHighlight(SearchResult result) {
                browseBarListener.highlightSearch(result);
            }
        };
        // The impl receives this view before the view receives the impl, so the two reference each
        // other.
        impl.setSearchView(this);
        setSearchImpl(impl);

		setBackgroundColor(0xCC000000);
	}
}
