/*
 * Keeps one reader's listener lists for page-in-article jumps, layout-container animation ends,
 * media events and sub-layout events. The first two lists are filled through add and remove
 * methods that skip duplicates. They are fired through perform methods that iterate a copy, so a
 * listener may add or remove itself while it is being notified. The media and sub-layout lists are
 * handed out directly for callers to fill and read. performOnReleased empties all four lists, so
 * it belongs at the end of the reader's lifetime.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;

import java.util.ArrayList;

/**
 * Listeners registered on one reader.
 */
public class ReaderGlobalListener {

    public interface OnGoToPageInArticleListener {
        void onGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex);
    }

    public interface OnLayoutContainerAnimationEndedListener {
        void onAnimationEnded(LayoutContainer sender);
    }

    private final ArrayList<OnGoToPageInArticleListener> _goToPageInArticleListeners = new ArrayList<OnGoToPageInArticleListener>();
    private final ArrayList<OnLayoutContainerAnimationEndedListener> _animationEndedListeners = new ArrayList<OnLayoutContainerAnimationEndedListener>();
    /**
     * Returned as-is by getMediaListeners, so callers edit this list directly and no duplicate
     * check applies to it.
     */
    private final ArrayList<LayoutElementMedia.MediaEventListener> _mediaListeners = new ArrayList<LayoutElementMedia.MediaEventListener>();
    private final ArrayList<LESubLayout.SubLayoutEventListener> _subLayoutListeners = new ArrayList<LESubLayout.SubLayoutEventListener>();

    public void addOnGoToPageInArticleListener(OnGoToPageInArticleListener listener) {
        // contains compares with equals, so registering the same listener twice keeps one entry
        // and it is notified once per dispatch.
        if (!_goToPageInArticleListeners.contains(listener))
            _goToPageInArticleListeners.add(listener);
    }

    public void removeOnGoToPageInArticleListener(OnGoToPageInArticleListener listener) {
        _goToPageInArticleListeners.remove(listener);
    }

    public void addOnLayoutContainerAnimationEnded(OnLayoutContainerAnimationEndedListener listener) {
        if (!_animationEndedListeners.contains(listener))
            _animationEndedListeners.add(listener);
    }

    public void removeOnLayoutContainerAnimationEnded(OnLayoutContainerAnimationEndedListener listener) {
        _animationEndedListeners.remove(listener);
    }

    public ArrayList<LayoutElementMedia.MediaEventListener> getMediaListeners() {
        return _mediaListeners;
    }

    public ArrayList<LESubLayout.SubLayoutEventListener> getSubLayoutListeners() {
        return _subLayoutListeners;
    }

    public void performGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex) {
        // Iterating a snapshot avoids a ConcurrentModificationException when a listener removes
        // itself or registers another during the callback; such changes take effect from the next
        // dispatch.
        for (OnGoToPageInArticleListener l : new ArrayList<OnGoToPageInArticleListener>(_goToPageInArticleListeners))
            l.onGoToPageInArticle(sender, articleIndex, pageIndex);
    }

    public void performLayoutContainerAnimationEnded(LayoutContainer sender) {
        for (OnLayoutContainerAnimationEndedListener l : new ArrayList<OnLayoutContainerAnimationEndedListener>(_animationEndedListeners))
            l.onAnimationEnded(sender);
    }

    /**
     * No listener of in-app links exists in the reader; kept as the notification point.
     */
    public void performGoToWeb(LayoutElement<?> sender, AveActionGoToWeb action) {
    }

    /**
     * The readerView argument is not used; every list is cleared whichever reader is passed.
     */
    public void performOnReleased(ReaderView readerView) {
        _goToPageInArticleListeners.clear();
        _animationEndedListeners.clear();
        _mediaListeners.clear();
        _subLayoutListeners.clear();
    }
}
