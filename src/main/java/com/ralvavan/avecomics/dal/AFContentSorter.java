/*
 * Process-wide singleton that holds saved comic lists for each sort order, plus the current search
 * text and a running flag, shared by all callers through getInstance.
 */
package com.ralvavan.avecomics.dal;

import com.ralvavan.avecomics.dal.database.model.AFDBComic;

import java.util.Vector;

public class AFContentSorter {
    private static AFContentSorter mInstance;
    /**
     * Each saved list stays null until a caller stores one.
     */
    public Vector<AFDBComic> comicsByNameSaved = null;
    public Vector<AFDBComic> comicsByAuthorSaved = null;
    public Vector<AFDBComic> comicsByLastReadSaved = null;
    public Vector<AFDBComic> comicsByDowloadSaved = null;
    public Vector<AFDBComic> comicsByRateSaved = null;
    public Vector<AFDBComic> directoriesSaved = null;
    public boolean isRunning = false;
    public String searchedText = "";
    private int _currentFilter = 3;
    

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static AFContentSorter getInstance(){
        if (mInstance == null)
            mInstance = new AFContentSorter();
        return (mInstance);
    }
	
}
