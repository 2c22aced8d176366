package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;

/**
 * Told when a pager has settled on a cell.
 */
public interface OnPagerChangeListener {

    /**
     * @param eventWell the well of the gesture that made the move, or null for a programmatic move
     */
    void isAtIndex(Pager sender, int index, ITouchEventWell eventWell);
}
