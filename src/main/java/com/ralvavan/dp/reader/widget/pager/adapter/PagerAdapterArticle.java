/*
 * Supplies the cells of an article-level pager: one cell per article, each holding its own Pager
 * fed by a PagesAdapter whose cells show that article's pages. The article cell passes the outer
 * strip's calls (preload, load, start, unload, destroy) on to its inner pager and reports that
 * pager's current container as its own. Listeners set on this adapter reach an inner pager only if
 * set before its cell is built.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;

/**
 * One cell per article; each cell holds a pager of the article's pages (or spreads) in the
 * layout that suits the device.
 */
public class PagerAdapterArticle extends PagerAdapter {

    private final AVEDocument _document;

    public PagerAdapterArticle(AVEDocument document) {
        _document = document;
    }

    @Override
    public int getCount() {
        return _document.getArticles().size();
    }

    @Override
    public LayoutPagerPage createCell(Context context, int index) {
        // buildUI creates the inner pager, so it must run before the strip calls any other method
        // on the cell.
        ArticlePagerPage cell = new ArticlePagerPage(context, new PagesAdapter(_document.getArticle(index)));
        cell.buildUI();
        return cell;
    }

    /**
     * Pages of one article.
     */
    private static class PagesAdapter extends PagerAdapter {

        private final Article _article;

        PagesAdapter(Article article) {
            _article = article;
        }

        @Override
        public int getCount() {
            // The count is the article's total screens.
            return _article.getNbrTotalScreen();
        }

        @Override
        public LayoutPagerPage createCell(Context context, int index) {
            LayoutPagerPage cell = new LayoutPagerPage(context);
            cell.buildUI();
            Page page = _article.getPage(context, index);
            // When no page comes back, the cell is left without a model.
            if (page != null)
                cell.updateModel(page);
            return cell;
        }
    }

    /**
     * Article cell: its container is the one of the current page of its pager.
     */
    private class ArticlePagerPage extends LayoutPagerPage {

        private final PagesAdapter _pagesAdapter;
        private Pager _pager;

        ArticlePagerPage(Context context, PagesAdapter pagesAdapter) {
            super(context);
            _pagesAdapter = pagesAdapter;
        }

        @Override
        public void buildUI() {
            // The inner pager swipes only when the document enables it, and reads right to left
            // when the document does.
            _pager = new Pager(getContext(), _document.isSwipeEnabled() ? AVEDocument.NavigationModeType.SWIPE : AVEDocument.NavigationModeType.NONE);
            _pager.setPagerType(PagerType.PagerPage);
            _pager.setInversedReading(_document.isRightToLeftMode());
            // These are the outer adapter's listeners, read once here, so later changes never
            // reach cells already built.
            if (_pagerChangeListener != null)
                _pager.addOnPagerChangeListener(_pagerChangeListener);
            if (_screenSwitchListener != null)
                _pager.addOnScreenSwitchListener(_screenSwitchListener);
            _pager.setAdapter(_pagesAdapter, false);
            addView(_pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void updateModel(Page model) {
        }

        @Override
        public Pager getPager() {
            return _pager;
        }

        @Override
        public LayoutContainer getLayoutContainer() {
            // Null while the inner pager has no current layout pager.
            return _pager.getCurrentLayoutPager() != null ? _pager.getCurrentLayoutPager().getLayoutContainer() : null;
        }

        @Override
        public void preload(SnapDirectionType direction) {
            _pager.preload(direction);
        }

        @Override
        public void load() {
            _pager.load();
        }

        @Override
        public void start() {
            _pager.start();
        }

        @Override
        public void unload(SnapDirectionType direction) {
            // The direction is not passed on.
            _pager.unload();
        }

        @Override
        public void destroy() {
            // Passes 0, -1 and 1 in turn, the same three offsets around the current cell that the
            // strip keeps built.
            _pager.destroy(0);
            _pager.destroy(-1);
            _pager.destroy(1);
        }
    }
}
