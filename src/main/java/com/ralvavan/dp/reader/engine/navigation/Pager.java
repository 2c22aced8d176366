package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of cells: the articles of a document, or the pages of an article (the article cells hold
 * such a nested pager). It shows the current cell, slides to the neighbours and tells its
 * listeners where it settled. Cells are loaded on arrival unless loading is disabled.
 */
public class Pager extends FrameLayout {

    private final AVEDocument.NavigationModeType _switchPageEventType;
    private final PagerLayout _pagerLayout;
    private final PagerLayout.PagerEventWell _eventWell;
    private final List<OnPagerChangeListener> _pagerChangeListeners = new ArrayList<OnPagerChangeListener>();

    private PagerType _pagerType = PagerType.PagerArticle;
    private boolean _enableLoadCalled = true;
    private boolean _forceSnapEndDirection = false;
    private boolean _forceClearEventWell = false;
    private boolean _showScrollBars = true;
    private int _orientation = 0;
    private boolean _settled = false;

    public Pager(Context context, AVEDocument.NavigationModeType switchPageEventType) {
        super(context);
        _switchPageEventType = switchPageEventType;
        _pagerLayout = new PagerLayout(context, this);
        _eventWell = _pagerLayout.new PagerEventWell();
        addView(_pagerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // *** settings ***

    public void addOnPagerChangeListener(OnPagerChangeListener listener) {
        if (!_pagerChangeListeners.contains(listener))
            _pagerChangeListeners.add(listener);
    }

    public void addOnScreenSwitchListener(PagerLayout.OnScreenSwitchListener listener) {
        _pagerLayout.addOnScreenSwitchListener(listener);
    }

    public void addEffect(EffectDecorator.EffectType effect) {
        if (effect == EffectDecorator.EffectType.ELLASTIC)
            _pagerLayout.setElastic(true);
    }

    public void setPagerType(PagerType pagerType) {
        _pagerType = pagerType;
    }

    /**
     * When set, the gesture in progress is dropped when the pager changes cell.
     */
    public void setForceClearEventWell(boolean force) {
        _forceClearEventWell = force;
    }

    /**
     * Only the horizontal strip (0) is laid out.
     */
    public void setOrientation(int orientation) {
        _orientation = orientation;
    }

    public void showScrollBars(boolean show) {
        _showScrollBars = show;
    }

    public void setInversedReading(boolean inversed) {
        _pagerLayout.setInversed(inversed);
    }

    /**
     * When set, a cell reached by a jump shows the end of its spread first.
     */
    public void setForceSnapEndDirection(boolean force) {
        _forceSnapEndDirection = force;
    }

    public void setMarginViews(int margin) {
        _pagerLayout.setMargin(margin);
    }

    /**
     * Sets the cells. A pager of articles then settles on the first one, at once or after the
     * current message (so that its creator is ready), unless a move was asked meanwhile; a pager of
     * pages waits for its article.
     *
     * @param settleNow true to settle at once
     */
    public void setAdapter(PagerAdapter adapter, boolean settleNow) {
        _pagerLayout.setAdapter(adapter);
        _settled = false;
        if (adapter.getCount() > 0) {
            _pagerLayout.obtainCell(0);
            if (_pagerType == PagerType.PagerArticle) {
                Runnable settle = new Runnable() {
                    @Override
                    public void run() {
                        if (!_settled)
                            _pagerLayout.goTo(0, false, jumpDirection(), null);
                    }
                };
                if (settleNow)
                    settle.run();
                else
                    new Handler(Looper.getMainLooper()).post(settle);
            }
        }
    }

    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return _switchPageEventType;
    }

    public ITouchEventWell getPagerLayoutEventWell() {
        return _eventWell;
    }

    public PagerLayout getPagerLayoutInternal() {
        return _pagerLayout;
    }

    // *** cells ***

    public int getCurrentPage() {
        return _pagerLayout.getCurrent();
    }

    public ILayoutPager getLayoutPager(int index) {
        return _pagerLayout.getCell(index);
    }

    public ILayoutPager getCurrentLayoutPager() {
        return _pagerLayout.getCell(_pagerLayout.getCurrent());
    }

    private SnapDirectionType jumpDirection() {
        return _forceSnapEndDirection ? SnapDirectionType.RIGHT : SnapDirectionType.LEFT;
    }

    public void goToArticle(int index, boolean withAnimation) {
        _settled = true;
        _pagerLayout.goTo(index, withAnimation, jumpDirection(), null);
    }

    public void goToPageInArticle(int articleIndex, int pageIndex) {
        goToPageInArticle(articleIndex, pageIndex, jumpDirection());
    }

    /**
     * Shows the page of the article, entering its spread from the given side.
     */
    public void goToPageInArticle(int articleIndex, int pageIndex, SnapDirectionType direction) {
        LayoutPagerPage cell = _pagerLayout.obtainCell(articleIndex);
        if (cell == null)
            return;
        Pager pages = cell.getPager();
        boolean sameArticle = articleIndex == getCurrentPage() && getCurrentLayoutPager() != null;
        if (pages != null && pageIndex >= 0) {
            if (sameArticle) {
                pages._pagerLayout.goTo(pageIndex, false, direction, null);
                return;
            }
            pages._pagerLayout.setCurrentWithoutLoad(pageIndex, direction);
        }
        _pagerLayout.goTo(articleIndex, false, direction, null);
    }

    public void goToPageInCurrentArticle(int pageIndex, boolean withAnimation) {
        LayoutPagerPage cell = _pagerLayout.getCell(getCurrentPage());
        if (cell != null && cell.getPager() != null) {
            cell.getPager()._pagerLayout.goTo(pageIndex, withAnimation, SnapDirectionType.LEFT, null);
        }
    }

    /**
     * Called by the strip when it settled on a cell.
     */
    public void performIsAtIndex(int index, ITouchEventWell eventWell) {
        _settled = true;
        if (_forceClearEventWell && getParent() instanceof com.ralvavan.dp.reader.engine.EventWellLayout) {
            ((com.ralvavan.dp.reader.engine.EventWellLayout) getParent()).activate();
        }
        // A nested pager speaks only for the current article.
        Pager parent = getParentPager();
        if (parent != null) {
            ILayoutPager current = parent.getCurrentLayoutPager();
            if (current == null || current.getPager() != this)
                return;
        }
        for (OnPagerChangeListener l : new ArrayList<OnPagerChangeListener>(_pagerChangeListeners))
            l.isAtIndex(this, index, eventWell);
    }

    private Pager getParentPager() {
        ViewParent p = getParent();
        while (p != null && !(p instanceof Pager))
            p = p.getParent();
        return (Pager) p;
    }

    // *** loading ***

    public void enableLoadCalled(boolean enable) {
        _enableLoadCalled = enable;
    }

    public boolean isEnableLoadCalled() {
        Pager parent = getParentPager();
        return _enableLoadCalled && (parent == null || parent.isEnableLoadCalled());
    }

    /**
     * Prepares the current cell and its neighbours.
     */
    public void preload(SnapDirectionType direction) {
        _pagerLayout.setCurrentWithoutLoad(getCurrentPage(), direction);
    }

    public void load() {
        LayoutPagerPage cell = _pagerLayout.obtainCell(getCurrentPage());
        if (cell != null)
            cell.load();
    }

    public void start() {
        LayoutPagerPage cell = _pagerLayout.getCell(getCurrentPage());
        if (cell != null)
            cell.start();
    }

    public void unload() {
        for (int offset = -1; offset <= 1; offset++) {
            LayoutPagerPage cell = _pagerLayout.getCell(getCurrentPage() + offset);
            if (cell != null)
                cell.unload(SnapDirectionType.NONE);
        }
    }

    /**
     * Destroys the cell at current + offset (-1 previous, 0 current, 1 next).
     */
    public void destroy(int offset) {
        _pagerLayout.destroyCell(offset);
    }

    /**
     * Builds the cells again (after a change of layout), at the same index.
     */
    public void refreshCells() {
        int current = getCurrentPage();
        _pagerLayout.destroyAll();
        _pagerLayout.goTo(current, false, SnapDirectionType.LEFT, null);
    }

    public void onPause() {
        LayoutContainer container = getCurrentLayoutPager() != null ? getCurrentLayoutPager().getLayoutContainer() : null;
        if (container != null)
            for (com.ralvavan.dp.reader.layoutelements.LayoutElement<?> le : container.getLayoutElements())
                le.onActivityPause();
    }

    public void onResume() {
        LayoutContainer container = getCurrentLayoutPager() != null ? getCurrentLayoutPager().getLayoutContainer() : null;
        if (container != null)
            for (com.ralvavan.dp.reader.layoutelements.LayoutElement<?> le : container.getLayoutElements())
                le.onActivityResume();
    }

    // *** gestures on the current page ***

    private LayoutContainer currentContainer() {
        ILayoutPager lp = getCurrentLayoutPager();
        return lp != null ? lp.getLayoutContainer() : null;
    }

    public boolean canPanCurrent(float distanceX) {
        LayoutContainer c = currentContainer();
        return c != null && c.isZoomed() && c.canPanHorizontally(distanceX);
    }

    public boolean panCurrent(float dx, float dy) {
        LayoutContainer c = currentContainer();
        return c != null && c.isZoomed() && c.panBy(dx, dy);
    }

    public void zoomCurrent(float factor, float focusX, float focusY) {
        LayoutContainer c = currentContainer();
        if (c != null)
            c.zoomBy(factor, focusX, focusY);
    }

    public boolean hasPageInSpread(int direction) {
        LayoutContainer c = currentContainer();
        return c != null && !c.isZoomed() && c.hasPageInSpread(direction);
    }
}
