/*
 * Builds the thumbnail browser bar for the glasspane and relays reader events to it. initView
 * inflates the view once and gives it the adapter from buildImpl, which answers document queries
 * and moves the reader. It then places the bar at the top or bottom, colours it from the browse
 * bar description, and checks the menu bar to decide whether the bar may hide. Later glasspane
 * callbacks (fade-in, position updates, feature requests) are forwarded to that view, so
 * getBarState expects initView to have run.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

/**
 * Glasspane controller embedding {@link DocumentThumbnailsBrowserView}.
 */
public class DocumentThumbnailsBrowserBar extends Glasspane.GlasspaneBar {

    /**
     * Inflated once by initView and returned on every later call and by getView.
     */
    DocumentThumbnailsBrowserView _browserBarView;

    /**
     * Set by initView when the menu bar holds an item of type 4. While false, the view stays shown
     * and feature requests never change its state.
     */
    boolean _canHide = false;

    /**
     * Queries and navigation the thumbnail view calls back into; buildImpl supplies the
     * implementation shown here.
     */
    public interface DocumentThumbnailsBrowserImplementation {
        public void goToPageInArticle(int articleIndex, int pageIndex);
        public void goToPageInSpreadInArticle(int articleIndex, int spreadIndex, int pageIndex);
        public int getArticleCount();
        public int getArticlePageCount(int articleIndex);
        public int getSpreadPageCount(int articleIndex, int spreadIndex);
        public boolean isSpread(int articleIndex, int pageIndex);
        public String getPageThumbPath(int articleIndex, int pageIndex);
        public int countVerticalPages();

        public boolean needsPageArrows();
        public String getArticleName(int i);
        public int[] getPagerIndexOfLinearPageIndex(int newPageIndex);
        public boolean isDocumentInLinearPagingMode();
    }

    /**
     * Adapter that closes over doc, readerView and context, with issueID left unused. Both
     * navigation methods jump first and then toggle the glasspane's visibility (or its desired
     * group) so the overlay reacts to the jump.
     */
    private DocumentThumbnailsBrowserImplementation buildImpl(final Context context, final String issueID, final AVEDocument doc, final ReaderView readerView) {
        return new DocumentThumbnailsBrowserImplementation() {
            @Override
            public void goToPageInArticle(int articleIndex, int pageIndex) {
                readerView.goToPageInArticle(articleIndex, pageIndex);
                getGlasspane().toggleVisibilityWithAnimation();
            }

            @Override
            public void goToPageInSpreadInArticle(int articleIndex, int spreadIndex, int pageIndex) {
                readerView.goToPageInSpreadInArticle(articleIndex, spreadIndex, pageIndex, null, true);
                getGlasspane().toggleVisibilityWithAnimation();
            }

            @Override
            public int getArticleCount() {
                return doc.getArticles().size();
            }

            @Override
            public int getArticlePageCount(int articleIndex) {
                return doc.getArticle(articleIndex).getNbrTotalScreen();
            }

            @Override
            public int getSpreadPageCount(int articleIndex, int spreadIndex) {
                // The cast requires the page at spreadIndex to be a Spread, which isSpread
                // reports.
                Spread spread = (Spread) doc.getPage(context, articleIndex, spreadIndex);
                return spread.getPages().size();
            }

            @Override
            public boolean isSpread(int articleIndex, int pageIndex) {
                return (doc.getPage(context, articleIndex, pageIndex) instanceof Spread);
            }

            @Override
            public String getPageThumbPath(int articleIndex, int pageIndex) {
                String picturePath;
                Page page = doc.getPage(context, articleIndex, pageIndex);
                String thumbPath = page.getThumbnailFilePath();

                // Falls back to the preview image when the thumbnail path is null or empty.
                if (TextUtils.isEmpty(thumbPath)){
                    picturePath = page.getPreviewFilePath();
                } else {
                    picturePath = thumbPath;
                }
                return picturePath;
            }

            @Override
            public int countVerticalPages() {
                int nbrTotalVerticalPages = 0;
                // Calculate the total number of screens vertically
                for (int i = 0; i < doc.getArticles().size(); i++) {
                    // Each article adds its screens beyond the first; articles with 3, 1 and 2
                    // screens give 2 + 0 + 1 = 3.
                    nbrTotalVerticalPages += doc.getArticle(i).getNbrTotalScreen() - 1;
                }
                return nbrTotalVerticalPages;
            }

            @Override
            public boolean needsPageArrows() {
                BrowseBarDescription descr = getGlasspane().getBrowseBarDescription();
                return descr != null
                        && descr instanceof SpreadBarDescription
                        && ((SpreadBarDescription) descr).useArrows();
            }

            @Override
            public String getArticleName(int article) {
                Article art = doc.getArticle(article);
                return art != null ? art.getTitle() : null;
            }

            // Converts a linear screen index over all articles back to {articleIndex, pageIndex}.
            // With articles of 3, 1 and 2 screens, index 4 passes article 0 (last index 2) and
            // article 1 (last index 3), stops at article 2 with nbrVerticalPages = 2, and gives
            // page 4 - 2 - 2 = 0, so the result is {2, 0}. An index beyond the last screen ends
            // the loop with articleIndex equal to the article count.
            public int[] getPagerIndexOfLinearPageIndex(int newPageIndex) {
                int[] pagerIndex = new int[2];
                int articleIndex = 0;
                int pageIndex = 0;

                int nbrVerticalPages = 0;
                for (; articleIndex < doc.getArticles().size(); articleIndex++) {
                    // The right side is the linear index of this article's last screen: earlier
                    // extra screens, plus one first screen per earlier article, plus this
                    // article's screens minus one.
                    if (newPageIndex > nbrVerticalPages + articleIndex + doc.getArticle(articleIndex).getNbrTotalScreen() - 1) {
                        nbrVerticalPages += doc.getArticle(articleIndex).getNbrTotalScreen() - 1;
                    } else {
                        break;
                    }
                }

                // Subtracts the extra screens and the first screens of the skipped articles,
                // leaving the offset inside the found article.
                pageIndex = newPageIndex - nbrVerticalPages - articleIndex;

                pagerIndex[0] = articleIndex;
                pagerIndex[1] = pageIndex;

                return pagerIndex;
            }

            @Override
            public boolean isDocumentInLinearPagingMode() {
                return doc.getPagingMode() == 1;
            }

        };
    }

    /**
     * The base onFeatureRequest forwards only requests for feature 2 or for -1 (every bar) to
     * setFeatureState.
     */
    public DocumentThumbnailsBrowserBar(Glasspane parent) {
        // browse bar feature, full screen group
        super(parent, 2, 0);
    }

    @Override
    public View initView(Context context, final String issueID, final AVEDocument doc, final ReaderView readerView) {
        // Repeat calls return the existing view without rebuilding it or reading the menu bar
        // again.
        if (_browserBarView == null) {
            final BrowseBarDescription descr = getGlasspane().getBrowseBarDescription();

            // Position 1 puts the bar at the top and marks the view reversed. Any other position,
            // or no description, puts it at the bottom.
            boolean reversed = descr != null && descr.getPosition() == 1;
            GlasspaneLayout.LayoutParams.Position position = reversed ? GlasspaneLayout.LayoutParams.Position.TOP : GlasspaneLayout.LayoutParams.Position.BOTTOM;

            _browserBarView = (DocumentThumbnailsBrowserView) LayoutInflater.from(context).inflate(R.layout.documentthumbnailsbrowser_with_fadingedge, getGlasspane(), false);
            _browserBarView.initialize(buildImpl(context, issueID, doc, readerView), reversed, doc.isRightToLeftMode() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);
            _browserBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position));

            if (descr != null) {

                int bg = descr.getBackgroundColor();
                int vibrant = AQColorUtils.getVibrantColorFromBackground(bg);

                _browserBarView.adaptForColors(bg, vibrant, getGlasspane().getContentAccentColor());

                if (descr.isTranslucent()) {
                    // Keeps only the RGB part of the bar colour and applies two alphas. The
                    // gradient's end (0xB4) is more opaque than its start (0x6C).
                    int color = descr.getColor() & 0xFFFFFF;
                    int gradientStart = color | 0x6C000000;
                    int gradientEnd = color | 0xB4000000;

                    boolean isAtTop = descr.getPosition() == 0;
                    // For positions 0 and 1, the gradient starts on the edge facing the content
                    // and ends, more opaque, on the screen edge.
                    AQViewUtils.setBackgroundDrawable(_browserBarView.getContentView(), new GradientDrawable(isAtTop ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BOTTOM_TOP,
                            new int[]{gradientStart, gradientEnd}));
                } else {
                    _browserBarView.getContentView().setBackgroundColor(descr.getBackgroundColor());
                }

                if (descr instanceof StackBarDescription) {
                    // A deceleration of zero selects the longer duration, 800; any other value
                    // selects 500.
                    int scrollDuration = ((StackBarDescription) descr).getScrollDeceleration() == 0 ? 800 : 500;
                    _browserBarView.configure(((StackBarDescription) descr).getArticleGap(), ((StackBarDescription) descr).getPageGap(), scrollDuration);
                }
            }

            // is the bar allowed to hide ? use the menu bar to check it.
            MenuBarDescription bar = doc.getMenuBar();
            if (bar != null) {
                // The loop does not break, so repeated type 4 items change nothing. A document
                // without a menu bar leaves _canHide false.
                for (MenuBarItemDescription description : bar.getItems()) {
                    if (description.getType() == 4) {
                        _canHide = true;
                    }
                }
            }

            // Starts the bar hidden, without animation, when it can hide, and shown otherwise.
            _browserBarView.setState(!_canHide, false);
        }
        return _browserBarView;
    }

    @Override
    public View getView() {
        return _browserBarView;
    }

    @Override
    public void onFadeIn(boolean start) {
        super.onFadeIn(start);
        // Lets the view react when the glasspane fades in; the null check covers a bar whose
        // initView has not run.
        if (_browserBarView != null)
            _browserBarView.onBarFadeIn();
    }

    @Override
    public void onNewDocumentPosition(int article, int page) {
        if (_browserBarView != null) {
            // Keeps the thumbnails on the reader's current page and tells the view whether the
            // glasspane is on screen.
            _browserBarView.scrollToPageInArticle(article, page, getGlasspane().getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data) {
        super.setFeatureState(visible, withAnimation, data);

        // Bars that cannot hide keep their view's state, but the base call above still runs.
        if (_canHide) {
            _browserBarView.setState(visible, withAnimation);
        }
    }

    @Override
    public boolean getBarState() {
        // Glasspane negates this value in requestToggleFeatureWithAnimation to decide whether to
        // show or hide feature 2.
        return _browserBarView.isShown();
    }
}
