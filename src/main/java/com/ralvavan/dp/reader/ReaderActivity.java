/*
 * Hosts the reader screen. onCreate reads the launch options and parses the document folder
 * asynchronously. onAVEDocumentParsed may first verify a hash and run again with the result; it
 * then builds the ReaderView, reflow controller, glasspane and guided navigation, and registers
 * for quit and page-visible events. Lifecycle callbacks reach the ReaderView only once it exists,
 * and the annotation tools are built only when the document is loaded and the activity is resumed,
 * whichever happens second. The BrowseBar callbacks treat the document as one flat list of
 * screens, with the articles' screens joined in article order, and convert global indexes to and
 * from (article, page in article) pairs.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.oldbookmarks.OldBookmarkMigration;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsView;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionContextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.layoutelements.quizz.LRSStatementSender;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.dp.reader.services.search.IndexationManager;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DisplayStateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host of the reader. Started with the folder of a document in {@link #EXTRA_DOCUMENT_PATH} and
 * the launch options read by {@link ReaderExtraOptions}; it loads the document, then shows its
 * {@link ReaderView} under the {@link Glasspane} and drives guided reading.
 */
public class ReaderActivity extends AppCompatActivity implements BrowseBar.BrowseBarListener, OnReaderQuitRequest, AVEDocumentController.OnAVEDocumentParsedListener, OnPageVisibleListener {

    /** Absolute path of the folder of the document to open (String). */
    public static final String EXTRA_DOCUMENT_PATH = "ExtraDocumentPath";

    /** Expected hash of the document (String), checked by {@link CheckHashAsyncTask} before the document is shown. */
    public static final String EXTRA_DOCUMENT_HASH = "ExtraDocumentHash";

    /**
     * Holds the reader view, the glasspane and the quick-action buttons. Their order in this
     * layout is their drawing order, with later children drawn on top.
     */
    private FrameLayout _root;
    private AVEDocument _document;
    private ReaderView _readerView;
    private Glasspane _glasspane;
    private GuidedNavigationController _guidedNavigation;
    private ReflowController _reflowController;
    /**
     * True between onResume and onPause. Parsing may finish after onResume has already run, and
     * this flag tells onAVEDocumentParsed to do the resume work itself.
     */
    private boolean _resumed;
    private ActionButtonsPresenter _quickActions;
    private SelectionManager _selectionManager;
    /**
     * Set once CheckHashAsyncTask has reported, so the second call of onAVEDocumentParsed skips
     * the check instead of starting it again.
     */
    private boolean _hashChecked;

    /** Taps that nothing else took show or hide the glasspane. */
    private final ITouchEventWell _glasspaneToggleWell = new ITouchEventWell() {
        @Override
        public boolean isContainsGesture(Constants.Point position) {
            // Claims every point, so no position on the screen excludes this well.
            return true;
        }

        @Override
        public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point position) {
            // Only a confirmed single tap counts, not the first tap of a double tap. Returning
            // true stops EventWellLayout.deliverBegin from offering the tap to later wells.
            if (type == GestureType.SingleTapUpConfirmed && _glasspane != null) {
                _glasspane.toggleVisibilityWithAnimation();
                return true;
            }
            // Every other gesture type returns false and passes on to the wells after this one.
            return false;
        }

        @Override
        public boolean endGesture(GestureType type, GestureDirection direction) {
            return false;
        }

        @Override
        public GestureReturn scale(float touchStartScale, float touchEndScale, float touchPointScreenX) {
            return GestureReturn.NotHandled;
        }

        @Override
        public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
            return GestureReturn.NotHandled;
        }

        @Override
        public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
            return GestureReturn.NotHandled;
        }

        @Override
        public boolean fling(float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean isHandledScroll(GestureType type, GestureDirection direction) {
            // Because this returns false, EventWellLayout never picks this well as a scroll
            // target, so its scroll and fling methods are not reached that way.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The options are read first because buildGlasspane, buildAnnotationTools and the reflow
        // controller query ReaderExtraOptions. A missing extras bundle is replaced so that
        // readExtras always receives a non-null Bundle.
        ReaderExtraOptions.getInstance().readExtras(extras != null ? extras : new Bundle());
        _root = new FrameLayout(this);
        setContentView(_root);
        OldBookmarkMigration.migrate(this);

        String documentPath = getIntent().getStringExtra(EXTRA_DOCUMENT_PATH);
        // With no path, the failure branch of onAVEDocumentParsed shows the toast and finishes the
        // activity.
        if (documentPath == null) {
            onAVEDocumentParsed(false, null);
            return;
        }
        AVEDocumentController controller = new AVEDocumentController(this, documentPath);
        controller.setOnDocumentParsedListener(this);
        // The result comes back later through onAVEDocumentParsed, so every field that depends on
        // the document stays null until then.
        controller.parseDocumentAsync();
    }

    @Override
    public void onAVEDocumentParsed(boolean successful, final AVEDocument document) {
        // The activity may finish while parsing or the hash check runs; in that case nothing is
        // built.
        if (isFinishing())
            return;
        // A failed hash check also arrives here, because the hash listener passes its result as
        // successful.
        if (!successful || document == null) {
            Toast.makeText(this, R.string.afdpreaderengine_document_not_opened, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String hash = getIntent().getStringExtra(EXTRA_DOCUMENT_HASH);
        // First pass with a hash: the task is started and this call returns. The listener sets
        // _hashChecked and calls this method again with the same document, so a passed check
        // continues below and a failed one takes the branch above.
        if (hash != null && !_hashChecked) {
            new CheckHashAsyncTask(this, new CheckHashAsyncTask.OnHashCheckedListener() {
                @Override
                public void onHashChecked(boolean success) {
                    _hashChecked = true;
                    onAVEDocumentParsed(success, document);
                }
            }, document.getDocumentPath(), document.getIssueId(), hash).execute();
            return;
        }
        // _document is assigned only after all checks, together with _readerView. That lets the
        // later methods guard on _readerView before they use _document.
        _document = document;
        document.getReaderSettings().setWebServerControllerListener(new LRSStatementSender());
        _readerView = new ReaderView(this, document);
        // The reader view is added first, so it sits at the bottom, under the glasspane that
        // buildGlasspane adds next.
        _root.addView(_readerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Whether reflow is enabled comes from the launch options read in onCreate.
        _reflowController = new ReflowController(this, _readerView, ReaderExtraOptions.getInstance().isReflowEnable());
        buildGlasspane();
        // Registered as a last well, so wells added with addViewToReceiveEvents get a tap before
        // it toggles the glasspane.
        EventWellLayout.getInstance(this).addViewLastToReceiveEvents(_glasspaneToggleWell);
        // These registrations and the toggle well are undone in onDestroy, under the same non-null
        // _readerView condition that holds once this point is passed.
        DispatchListenersManager.getInstance().addListener(OnReaderQuitRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.class, this);

        // Only searchable documents are handed to the IndexationManager, with their folder path.
        if (document.canSearch()) {
            new IndexationManager(this, null).requestCentralization(document.getDocumentPath(), true);
        }
        // If onResume ran before parsing finished, its reader-view branch was skipped, so that
        // work is replayed here.
        if (_resumed) {
            _readerView.onResume();
            buildAnnotationTools();
        }
    }

    /**
     * Quick-action buttons (notes, bookmark) over the page, and the text selection of PDF pages
     * when PDF annotations are enabled. They need the reader's persistence, opened on resume.
     */
    private void buildAnnotationTools() {
        // Safe to call on every resume. It returns early once the buttons exist, when the document
        // has no annotations manager, or while the persistence is not yet available, in which case
        // a later onResume tries again.
        if (_quickActions != null || _document.getAnnotationsManager() == null || ReaderPersistance.getInstance() == null)
            return;
        ActionButtonsView buttons = (ActionButtonsView) getLayoutInflater().inflate(R.layout.afdpreader_action_buttons, _root, false);
        // Index 1 puts the buttons above the reader view at index 0 and below a glasspane that was
        // added after it.
        _root.addView(buttons, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        _quickActions = new ActionButtonsPresenter(this, _document.getAnnotationsManager(), _readerView, buttons);
        // Text selection is set up only when the PDF-annotation option is on and the document type
        // is PDF; otherwise _selectionManager stays null.
        if (ReaderExtraOptions.getInstance().isEnablePdfAnnotation() && _document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            _selectionManager = new SelectionManager(new SelectionContextHelper(_readerView, this), _document.getAnnotationsManager());
        }
    }

    /**
     * The glasspane comes first: its guided-reading bars are then handed to the controller.
     */
    private void buildGlasspane() {
        // When the glasspane is disabled, _glasspane stays null. onPrepareOptionsMenu and
        // onOptionsItemSelected then fall back to the activity's defaults, and
        // requestToggleFeature reaches only other listeners.
        if (!ReaderExtraOptions.getInstance().displayGlassPan())
            return;
        // The defaults are copied into an ArrayList because Arrays.asList returns a fixed-size
        // list and bars are appended below.
        List<String> bars = new ArrayList<String>(Arrays.asList(Glasspane.defaultBars));
        if (_document.canSearch())
            bars.add(SearchBar.class.getName());
        if (_document.getSideToolbarDescription() != null)
            bars.add(SideToolbarBar.class.getName());
        // The bar class names are passed as one array: the defaults, then the search bar, then the
        // side toolbar bar, each only when the document supports it.
        _glasspane = new Glasspane(this, _document.getIssueId(), _document, _readerView, bars.toArray(new String[bars.size()]));
        _root.addView(_glasspane, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // the glasspane first shows the side toolbar's group: its panel is open there
        if (_document.getSideToolbarDescription() != null)
            _glasspane.requestFeatureVisibility(20, true, false, null);
        // Bars are looked up by feature id and checked by type, because getBarByFeatureID returns
        // a plain Object.
        Object detectorBar = _glasspane.getBarByFeatureID(10);
        Object navigationBar = _glasspane.getBarByFeatureID(11);
        // Guided navigation is created only when both bars implement the listener interfaces the
        // controller needs.
        if (detectorBar instanceof GuidedNavigationController.DetectorBarListener && navigationBar instanceof GuidedNavigationController.NavigationBarListener) {
            _guidedNavigation = new GuidedNavigationController(_readerView, (GuidedNavigationController.DetectorBarListener) detectorBar,
                    (GuidedNavigationController.NavigationBarListener) navigationBar);
        }
        // The options menu is built from the glasspane's toolbar controller in
        // onPrepareOptionsMenu, so it is prepared again once the glasspane exists.
        supportInvalidateOptionsMenu();
    }

    public Glasspane getGlasspane() {
        return _glasspane;
    }

    /**
     * Builds the glasspane again, after its descriptions changed.
     */
    public void invalidateGlasspane() {
        if (_glasspane != null) {
            // The old glasspane is taken off the OnGlasspaneChangeRequest listeners and off the
            // layout, so feature toggles no longer reach it before the new one is built.
            DispatchListenersManager.getInstance().removeListener(OnGlasspaneChangeRequest.class, _glasspane);
            _root.removeView(_glasspane);
            _glasspane = null;
        }
        buildGlasspane();
    }

    public GuidedNavigationController getReaderGuidedNavigation() {
        return _guidedNavigation;
    }

    public ReflowController getReflowController() {
        return _reflowController;
    }

    // *** menu ***

    /**
     * Runs a menu item: its action when it has one, else what its type names.
     */
    public void onMenuAction(View sender, int actionType, AveActionDescription actionDescription) {
        // Menu actions that arrive before the document has loaded are ignored.
        if (_readerView == null)
            return;
        // A described action takes precedence over actionType and runs through the reader's
        // AveActionController.
        if (actionDescription != null) {
            _readerView.getAveActionController().onAveActionHappened(sender, actionDescription);
            return;
        }
        // Each remaining type either toggles the bookmark of the current page, quits the reader,
        // or asks the glasspane listeners to toggle a feature id. Unknown types do nothing.
        switch (actionType) {
        case 11:
            // The page may be null when the document does not return one; the bookmark is then
            // stored with a null name.
            Page page = _document.getPage(this, _readerView.getCurrentArticleIndex(), _readerView.getCurrentPageIndex());
            _document.getAnnotationsManager().toggleBookmark(_readerView.getCurrentPageReference(), page != null ? page.getName() : null,
                    AnnotationsUtils.createMetadata(_readerView));
            // The menu is prepared again so that it reflects the changed bookmark.
            supportInvalidateOptionsMenu();
            break;
        case 20:
            requestToggleFeature(3);
            break;
        case 16:
            requestToggleFeature(4);
            break;
        case 13:
            requestToggleFeature(6);
            break;
        case -1337:
            requestToggleFeature(5);
            break;
        case 7:
            onQuitCurrentReaderRequest();
            break;
        case 2:
            requestToggleFeature(101);
            break;
        case 3:
            requestToggleFeature(100);
            break;
        default:
            break;
        }
    }

    /** The bars follow the reading position (toolbar subtitle, thumbnail browser). */
    @Override
    public void onPageVisible(PagePositionLocation location, AVEDocument document) {
        // Passes the section and spread numbers of the new location on to the glasspane.
        if (_glasspane != null)
            _glasspane.dispatchNewDocumentPosition(location.getNumSection(), location.getNumSpread());
    }

    private void requestToggleFeature(final int feature) {
        // Sent to every registered OnGlasspaneChangeRequest listener, not only _glasspane. Each
        // receives the feature id and a null second argument.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
            @Override
            public void dispatch(OnGlasspaneChangeRequest listener) {
                listener.requestToggleFeatureWithAnimation(feature, null);
            }
        });
    }

    /**
     * @return "caption / number of pages" of the page shown
     */
    public String getPageLabelDisplay() {
        // With no reader view yet, the label is empty instead of counting pages of a document that
        // may not be loaded.
        if (_readerView == null)
            return "";
        // Example: articles of 3 and 5 screens, with article 1 and page 2 shown, give global index
        // 3 + 2 = 5. The label is then the caption of screen 5 followed by " / 8".
        int index = getGlobalIndex(_readerView.getCurrentArticleIndex(), _readerView.getCurrentPageIndex());
        return String.format(getDisplayFormat(), getFormatedPageIndex(index), getNumberOfPages());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The toolbar controller prepares the menu when a glasspane with a controller exists.
        if (_glasspane != null && _glasspane.getToolbarController() != null)
            return _glasspane.getToolbarController().onActivityPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item is passed to the activity's default handling only when the toolbar controller
        // does not consume it.
        if (_glasspane != null && _glasspane.getToolbarController() != null && _glasspane.getToolbarController().onActivityOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQuitCurrentReaderRequest() {
        finish();
    }

    // *** life-cycle ***

    @Override
    protected void onResume() {
        super.onResume();
        // Set even before the document exists, so that onAVEDocumentParsed can replay the resume
        // work.
        _resumed = true;
        if (_readerView != null) {
            _readerView.onResume();
            buildAnnotationTools();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before the reader view pauses, so a parse that completes afterwards does not
        // resume the reader view.
        _resumed = false;
        if (_readerView != null)
            _readerView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (_readerView != null)
            _readerView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // All cleanup sits under this condition because the matching registrations were made only
        // after _readerView was created. Setting it to null afterwards makes the posted refresh
        // and the other guards skip the released view.
        if (_readerView != null) {
            DispatchListenersManager.getInstance().removeListener(OnReaderQuitRequest.class, this);
            DispatchListenersManager.getInstance().removeListener(OnPageVisibleListener.class, this);
            EventWellLayout.getInstance(this).removeViewToReceiveEvents(_glasspaneToggleWell);
            _readerView.release();
            _readerView.onDestroy();
            _readerView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes that the reader view claims are routed to it; all others go to the
        // activity's default handling.
        if (_readerView != null && _readerView.isRequestCodeTargeted(requestCode))
            _readerView.onActivityResult(requestCode, resultCode, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The pages are laid out again for the new screen, at the same place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (_readerView != null) {
            // The refresh is posted so that it runs after the current configuration change has
            // been handled.
            _readerView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because onDestroy may clear _readerView before the posted
                    // runnable runs.
                    if (_readerView != null)
                        _readerView.forceRefresh();
                }
            });
        }
    }

    // *** browse bars: pages are the screens of all articles, in order ***

    private List<Page> screens() {
        // Built again on every call from the article list, so it follows the document as it
        // stands. Screens for which getPage returns null are left out, and with no document the
        // list is empty.
        List<Page> pages = new ArrayList<Page>();
        if (_document != null) {
            for (Article article : _document.getArticles()) {
                for (int i = 0; i < article.getNbrTotalScreen(); i++) {
                    Page page = article.getPage(this, i);
                    if (page != null)
                        pages.add(page);
                }
            }
        }
        return pages;
    }

    private int getGlobalIndex(int articleIndex, int pageIndex) {
        int index = 0;
        // Adds up the screen counts of the articles before articleIndex. The bound on the article
        // count keeps an articleIndex past the end from reading a missing article.
        for (int a = 0; a < articleIndex && a < _document.getArticles().size(); a++)
            index += _document.getArticle(a).getNbrTotalScreen();
        return index + pageIndex;
    }

    @Override
    public Page getPage(int articleIndex, int indexInArticle) {
        return _document.getPage(this, articleIndex, indexInArticle);
    }

    @Override
    public int getNumberOfPages() {
        // Counts the list built by screens(), so it builds the whole list again on each call.
        return screens().size();
    }

    @Override
    public int getNumberOfArticles() {
        // Zero until the document has been parsed.
        return _document != null ? _document.getArticles().size() : 0;
    }

    @Override
    public List<String> getPagesNames() {
        List<String> names = new ArrayList<String>();
        // One caption per entry of screens(), in the same order as the global indexes.
        for (Page page : screens())
            names.add(SpreadHelper.getPageCaptionForDisplay(page));
        return names;
    }

    private List<String> thumbnails(int pageIndex) {
        List<Page> pages = screens();
        // An out-of-range index yields an empty path list, which is handed to SpreadHelper as it
        // is.
        if (pageIndex < 0 || pageIndex >= pages.size())
            return new ArrayList<String>();
        // The thumbnail path string is split into a list of paths, and the thumbnail bitmap
        // methods join those images into one.
        return SpreadHelper.splitString(pages.get(pageIndex).getThumbnailFilePath());
    }

    @Override
    public Constants.Size getThumbnailBitmapSize(int pageIndex, int thumbHeight) {
        // The size is computed for a given thumbnail height, using the same constraint as the
        // height-based getThumbnailBitmap.
        return SpreadHelper.getSizeOfConcatBitmaps(thumbnails(pageIndex), new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, thumbHeight, true));
    }

    @Override
    public Bitmap getThumbnailBitmap(int pageIndex, float factor) {
        Bitmap full = SpreadHelper.concatBitmaps(thumbnails(pageIndex));
        // A factor of exactly 1 returns the joined bitmap without a second copy.
        if (full == null || factor == 1f)
            return full;
        // Math.max keeps both sides at least 1 pixel. For example, a 300 by 400 bitmap with a
        // factor of 0.001 would round to 0 by 0, and becomes 1 by 1 instead.
        return Bitmap.createScaledBitmap(full, Math.max(1, (int) (full.getWidth() * factor)), Math.max(1, (int) (full.getHeight() * factor)), true);
    }

    @Override
    public Bitmap getThumbnailBitmap(int pageIndex, int thumbHeight) {
        return SpreadHelper.concatBitmaps(thumbnails(pageIndex), new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, thumbHeight, true));
    }

    /**
     * The glasspane shows the bars itself; nothing changes in the reader.
     */
    @Override
    public void onBrowserBarStateTypeChanged(DisplayStateType displayStateType) {
    }

    @Override
    public void goToLocation(ReaderLocation readerLocation, boolean animated) {
        // Ignored until the reader view exists.
        if (_readerView != null)
            _readerView.goToLocation(readerLocation, animated);
    }

    @Override
    public String getDisplayFormat() {
        return "%1$s / %2$d";
    }

    @Override
    public String getFormatedPageIndex(int pageIndex) {
        List<Page> pages = screens();
        // Outside the list, the 1-based number is shown instead, so index 12 becomes "13".
        return pageIndex >= 0 && pageIndex < pages.size() ? SpreadHelper.getPageCaptionForDisplay(pages.get(pageIndex)) : String.valueOf(pageIndex + 1);
    }

    @Override
    public void highlightSearch(SearchResult searchResult) {
        // Search results only navigate to their location, with animation.
        goToLocation(searchResult.getLocation(), true);
    }

    @Override
    public void goToArticle(int articleIndex) {
        // Passes -1 as the page in the article, as given.
        if (_readerView != null)
            _readerView.goToPageInArticle(articleIndex, -1);
    }

    /**
     * Goes to the page at this position of the browse bar.
     */
    @Override
    public void onSeekChanged(int position) {
        if (_readerView == null)
            return;
        // Example: with articles of 3 and 5 screens and position 4, article 0 is skipped because 4
        // is not below 3, leaving 1 remaining. Article 1 has 5 screens, so the reader goes to its
        // page 1. A position past the last screen causes no navigation.
        int remaining = position;
        for (int a = 0; a < _document.getArticles().size(); a++) {
            int count = _document.getArticle(a).getNbrTotalScreen();
            if (remaining < count) {
                _readerView.goToPageInArticle(a, remaining);
                return;
            }
            remaining -= count;
        }
    }
}
