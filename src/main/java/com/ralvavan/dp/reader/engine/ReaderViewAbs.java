package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Base of the reader view: turns the pagers' "arrived at index" callbacks into page-selected
 * events, with the direction of the move and whether a gesture made it.
 */
public abstract class ReaderViewAbs extends FrameLayout implements OnPagerChangeListener {

    /**
     * Direction of a page change, in reading order.
     */
    public enum NavigationDirection {
        NONE, FORWARD, BACKWARD
    }

    protected AVEDocument _document;

    protected int _currentArticleIndex = -1;

    protected int _currentPageIndex = -1;

    public ReaderViewAbs(Context context, AVEDocument document) {
        super(context);
        _document = document;
    }

    public abstract int getCurrentArticleIndex();

    public abstract int getCurrentPageIndex();

    @Override
    public void isAtIndex(Pager sender, int index, ITouchEventWell eventWell) {
        final int article = getCurrentArticleIndex();
        final int page = getCurrentPageIndex();
        if (article != _currentArticleIndex || page != _currentPageIndex) {
            NavigationDirection direction = NavigationDirection.NONE;
            if (_currentArticleIndex >= 0) {
                boolean forward = article > _currentArticleIndex || (article == _currentArticleIndex && page > _currentPageIndex);
                direction = forward ? NavigationDirection.FORWARD : NavigationDirection.BACKWARD;
            }
            performPageSelected(article, page, eventWell != null, direction);
        }
    }

    /**
     * Called once per new (article, page). Subclasses call super first.
     */
    protected void performPageSelected(int articleIndex, int pageIndex, boolean isChangedByGesture, NavigationDirection direction) {
        _currentArticleIndex = articleIndex;
        _currentPageIndex = pageIndex;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
