package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

/**
 * Dispatched when a page becomes visible.
 */
public interface OnPageVisibleListener {

    void onPageVisible(PagePositionLocation location, AVEDocument document);

    /**
     * Dispatched by a container when the visible page inside its spread changes.
     */
    interface Consolidator {
        void onPagePositionLocationSpreadEvent(LayoutContainer sender, int indexInSpread);
    }
}
