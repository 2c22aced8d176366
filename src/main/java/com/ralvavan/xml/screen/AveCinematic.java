/*
 * Holds the pages of one reading scenario in insertion order and lets a reader step through them
 * by page ID. Navigation first resolves an ID to a page with getPage, then moves one position
 * forward or back in the list, returning null past either end or for an unknown ID.
 */
package com.ralvavan.xml.screen;

import java.util.Iterator;
import java.util.Vector;

/**
 * Class description AveCinematic
 * This class is used to described a scenario for the reading action. The right
 * AveCinematic to use is given by the device type. This class contains
 * AVePages.
 * 
 */
public class AveCinematic
{

    private Vector<AvePage> _pages;

    public AveCinematic()
    {
        this._pages = new Vector<AvePage>();
    }

    public void addPage(AvePage page)
    {
        this._pages.add(page);
    }

    /**
     * Scans every page without stopping, so when IDs match ignoring case the last one wins; each
     * page needs its ID set, or the comparison fails on null.
     */
    public AvePage getPage(String pageID)
    {
        AvePage pageResult = null;

        Iterator<AvePage> i = this._pages.iterator();
        while (i.hasNext())
        {
            AvePage currentPage = i.next();
            if (currentPage.getPageID().equalsIgnoreCase(pageID))
                pageResult = currentPage;
        }

        return pageResult;
    }

    public AvePage getFirstPage()
    {
        return (_pages.size() > 0) ? _pages.firstElement() : null;
    }

    public AvePage getNextPage(String pageID)
    {
        AvePage pageResult = null;

        AvePage pageSearch = this.getPage(pageID);
        if (pageSearch != null)
        {
            // With pages A, B, C, the ID "b" gives index 1 then 2, so C is returned; for "c" the
            // index reaches 3 and null comes back.
            int index = this._pages.indexOf(pageSearch);
            index += 1;

            if (index < this._pages.size())
                pageResult = this._pages.elementAt(index);
        }

        return pageResult;
    }

    public AvePage getPreviousPage(String pageID)
    {
    	AvePage pageResult = null;

        AvePage pageSearch = this.getPage(pageID);
        if (pageSearch != null)
        {
            int index = this._pages.indexOf(pageSearch);
            index -= 1;

            if (index >= 0)
                pageResult = this._pages.elementAt(index);
        }

        return pageResult;
    }

}
