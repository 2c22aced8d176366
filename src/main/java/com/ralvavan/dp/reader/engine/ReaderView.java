/*
 * Hosts a document reader as an Android view: a horizontal pager of articles sits inside a shared
 * event-well layout, and every navigation request ends in a pager move. Requests by article, page,
 * page within a spread, scene, anchor, element or location choose a scroll snap, a full-screen
 * animation frame, or a fade-out switch. Work that needs a loaded page is stored in maps keyed by
 * article and page: marker actions, scene motions, spread-page moves and page-load listeners.
 * Those entries are consumed when the pager reports that layout elements were created or loaded.
 * The view also locks orientation during transitions, animates bitmaps to and from fullscreen
 * activities, routes activity results into the action controller, and releases shared singletons
 * on teardown.
 */
package com.ralvavan.dp.reader.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.MailTo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.map.MapCameraPosition;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.DocumentPage;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.visitor.LESubLayoutVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionDetectorListener;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionNavigationListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.services.rendering.RenderPreviewsEngine;
import com.ralvavan.dp.reader.widget.pager.PagerAnimationFrame;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapterArticle;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Besides the pager and adapter callbacks wired in buildUI, the constructor registers this view
 * with DispatchListenersManager for six of these interfaces. Those registrations are dropped when
 * release() releases that manager.
 */
@SuppressLint("ViewConstructor")
public class ReaderView extends ReaderViewAbs implements OrientationLockListener, LayoutContainer.OnAnimationEndedListener, LayoutContainer.OnLoadingListener, OnPageVisibleListener.Consolidator,
        FullscreenLEActivity.FullscreenLEActivityRequestListener, LESlice.BitmapTranslationListener, PagerLayout.OnScreenSwitchListener, AnimationMultiple.AnimationMultipleListener, DialogUtils.SimpleQuestionListener,
        PropertyChangeListener {

    /**
     * Hosting activity
     */
    private final Activity _context;

    /**
     * Handler to runOnUI
     */
    private final Handler _handler;

    /**
     * AveActionController
     */
    private final AveActionController _aveActionController;

    /**
     * Pager for articles
     */
    private Pager _pagerForArticles;

    /**
     * Animation Frame
     */
    private PagerAnimationFrame _animFrame;

    /**
     * Reader adapter
     */
    private PagerAdapterArticle _readerAdapter;

    /**
     * Reading Motion Navigator
     */
    private ReadingMotionNavigator _readingMotionNavigator;

    /**
     * OnReadingMotionNavigationListener for ReadingMotionNavigationListener
     */
    private OnReadingMotionNavigationListener _onReadingMotionNavigationListener;

    /**
     * OnReadingMotionNavigationListener for ReadingMotionNavigationListener in reflow mode
     */
    private OnReadingMotionNavigationListener _onReadingMotionNavigationListenerReflow;

    /**
     * OnReadingMotionDetectorListener for onReadingMotionDetectorListener
     */
    private OnReadingMotionDetectorListener _onReadingMotionDetectorListener;

    /**
     * ReaderListener
     */
    private final ReaderGlobalListener _readerGlobalListeners;

    /**
     * Shared EventWellLayout instance that holds the article pager; buildUI detaches it from any
     * earlier parent before adding it here. Navigation methods deactivate it and later arrival or
     * animation callbacks reactivate it.
     */
    private EventWellLayout _eventWellLayout;

    /**
     * Fade-in of this view, 200 ms with deceleration. fadeInReaderView only starts it when the
     * view is INVISIBLE.
     */
    private AlphaAnimation _fadeInAnimation;

    /**
     * Fade-out applied to the pager, 200 ms with acceleration. Its listener is replaced on every
     * fadeOutReaderView call.
     */
    private AlphaAnimation _fadeOutAnimation;

    /**
     * Stays false until the pager first reports an arrival in isAtIndex. While false, navigation
     * requests drop their scroll animation and onConfigurationChanged leaves the layout container
     * untouched.
     */
    private boolean _isReaderInitialized;

    /**
     * Mutable location rewritten by performPageSelected and onPagePositionLocationSpreadEvent,
     * then passed to dispatchOnPageVisible. It is the same object each time, which is why dispatch
     * stores a clone.
     */
    private PagePositionLocation _currentProbableLocation = new PagePositionLocation(0, 0, 0);

    /**
     * Clone of the last location sent to OnPageVisibleListener listeners. A location equal to it
     * is not dispatched again, so repeated selection of the same page produces one event.
     */
    private PagePositionLocation _lastDispatchedVisibleLoction = null;

    /**
     * Reader popup
     */
    private LEPopupContainer _lePopup;

    /**
     * Listener of the animation frame currently on screen, or null. onFinishedLELoading checks its
     * _isEnded flag to decide whether page-load listeners run now or when the frame finishes.
     */
    private AnimFrameListener _animFrameListener;
    /**
     * Applied to each loaded layout element. For a media element it adds every media event
     * listener held by the global listener at that moment; a listener registered later is not
     * added to elements that have already loaded.
     */
    private final LayoutElementMediaVisitor _leMediaVisitor = new LayoutElementMediaVisitor() {
        @Override
        public void visit(LayoutElementMedia<?> le) {
            // Read when the visitor runs, not when the view is built, so the list reflects
            // registrations made before each page load.
            ArrayList<LayoutElementMedia.MediaEventListener> listeners = _readerGlobalListeners.getMediaListeners();
            for (LayoutElementMedia.MediaEventListener m : listeners)
                le.addMediaEventListener(m);
        }
    };

    /**
     * Same pattern as the media visitor, for sub-layout elements and the sub-layout listeners of
     * the global listener.
     */
    private final LESubLayoutVisitor _leSubLayoutVisitor = new LESubLayoutVisitor() {

        @Override
        public void visit(LESubLayout le) {
            // Read at visit time, so each page load sees the current registrations.
            ArrayList<LESubLayout.SubLayoutEventListener> listeners = _readerGlobalListeners
                    .getSubLayoutListeners();
            // Every registered sub-layout listener is attached to this element.
            for (LESubLayout.SubLayoutEventListener m : listeners)
                le.addSubLayoutListener(m);
        }
    };

    /**
     * Marker actions waiting for a page, keyed by Point(article index, page index) with the page
     * clamped to 0 or above. A second registration for the same page replaces the first.
     * launchPagePendingAveAction removes and runs the entry for the current page.
     */
    private final Map<Point, AveActionGoToMarker> _pagePendingAveActions;

    /**
     * Scene id waiting per article index, at most one per article. It is filled by goToScene and
     * emptied once the scene's reading motion has been started.
     */
    private final Map<Integer, String> _goToSceneIdPending;

    /**
     * Pending moves inside a spread, keyed by Point(article index, page index within spread).
     * Every put in this class stores a null listener. The entry for the current article is
     * consumed after its layout elements are created.
     */
    private final Map<Point, AnimationMultiple.AnimationMultipleListener> _goToPageInSpreadPending;

    /**
     * Set when a spread-page move is queued. onFinishedLECreated clears it only when the created
     * container's article had a pending entry.
     */
    private boolean _goToPageInSpreadCalled;

    /**
     * Animation choice of the last five-argument goToPageInSpreadInArticle call. It is reused when
     * the queued spread-page move finally runs.
     */
    private boolean _isGoToPageInSpreadWithAnimation;

    private boolean _launchMarkerInIsAtIndex;

    /**
     * Set when a scene move is queued. onFinishedLELoading clears it after trying the pending
     * scene.
     */
    private boolean _goToSceneCalled;

    /**
     * Zoom choice of the last goToScene call. In landscape, a false value stops the scene motion
     * from starting on the visible page.
     */
    private boolean _goToSceneWithScaleAnimation;

    /**
     * Page-load listeners. Key Point(article, 0) holds one-shot listeners added by page id; key
     * Point(-1, -1) holds listeners called on every current-page load until removed.
     */
    private final Map<Point, List<OnPageLoadListener>> _onPageLoadListener;

    /**
     * Posted 3000 ms after a fade-out starts, so the view becomes visible again even if no page
     * load completes. fadeInReaderView cancels it.
     */
    private final Runnable _fadeOutTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            // fadeInReaderView only acts when fade transitions are enabled and the view is still
            // INVISIBLE, so running late is harmless.
            fadeInReaderView();
        }
    };

    /**
     * When false, long jumps use the fade-out switch instead of a PagerAnimationFrame.
     */
    private boolean _animFrameEnabled = false;
    /**
     * Hard orientation lock set by overideLockCurrentOrientation. While true,
     * lockCurrentOrientation and unlockCurrentOrientation do nothing.
     */
    private boolean _isLocked;

    /**
     * Reused by getSpreadReference and getCurrentPageReference; each call resets its length to 0
     * before appending.
     */
    private StringBuilder _builder = new StringBuilder();
    /**
     * Shared settings persistor. Settings are restored from it at construction and saved to it on
     * each settings property change when persistence is enabled.
     */
    private final ReaderPDFPersistance _readerSettingsPersistor;

    /**
     * Builds the reader in a set order: shared bitmap cache reset and rebuilt for this document,
     * handler and action controller, navigator bound to this view, pending maps, settings restore,
     * listener registration, optional preview rendering, orientation, then the view tree and fade
     * animations.
     */
    public ReaderView(Context context, AVEDocument document) {
        super(context, document);

        // Logs the document path only in debug mode.
        if (ReaderEngineConstants.DEBUG_MODE)
            Log.d("ReaderView", "Starting with document " + document.getDocumentPath());

        // Drops any BitmapCache instance left by a previous reader, so buildDiskCache below
        // creates one set up with this document's cache folder.
        BitmapCache.releaseInstance();
        // The hosting context must be an Activity; the cast throws ClassCastException otherwise.
        // Orientation requests, finish() and handlers all use this Activity.
        _context = (Activity) getContext();
        // get handler to do "runOnUI" method
        _handler = SafeHandler.getInstance().createHandler();

        // The controller receives this view and routes actions raised by layout elements back to
        // it.
        _aveActionController = new AveActionController(this);
        // The navigator is a shared instance, so it is pointed at this view. A navigator passed
        // later through setReadingMotionNavigator is not re-pointed.
        _readingMotionNavigator = ReadingMotionNavigator.getInstance();
        _readingMotionNavigator.setController(this);

        _readerGlobalListeners = new ReaderGlobalListener();
        _isReaderInitialized = false;
        _lePopup = null;

        _isLocked = false;

        _pagePendingAveActions = new HashMap<Point, AveActionGoToMarker>();
        _goToSceneIdPending = new HashMap<Integer, String>();
        _goToPageInSpreadPending = new HashMap<Point, AnimationMultiple.AnimationMultipleListener>();
        _onPageLoadListener = new HashMap<Point, List<OnPageLoadListener>>();

        // Must run before any page is loaded, because tiles and previews use the disk cache
        // initialized here.
        buildDiskCache();

        // Restoring happens before this view listens for changes, so values applied during the
        // restore do not trigger propertyChange and an immediate save.
        _readerSettingsPersistor = ReaderPDFPersistance.getInstance(context);
        if (isReaderPeristanceEnabled()) {
            _readerSettingsPersistor.restore(_document.getReaderSettings());
            _document.getReaderSettings().addPropertyChangeListener(this);
        }

        // These six registrations make this view a target of DispatchListenersManager.perform
        // calls from layout containers, fullscreen activities and slices.
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnLoadingListener.class, this);
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnAnimationEndedListener.class, this);
        DispatchListenersManager.getInstance().addListener(OrientationLockListener.class, this);
        DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenLEActivityRequestListener.class, this);
        DispatchListenersManager.getInstance().addListener(LESlice.BitmapTranslationListener.class, this);
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.Consolidator.class, this);
        // Called for its side effect of creating the shared gallery controller with this
        // document's gallery; the returned instance is not kept.
        GalleryControler.getInstance(_context, _document.getGallery());

        // Previews are rendered unless settings skip them, and only when the larger screen side
        // exceeds 1280 px or some previews are missing. For example, a 1920x1080 display renders
        // even if every preview exists, while 1280x800 renders only when one is missing.
        final Point screenSize = DeviceUtils.getDisplaySize(getContext());
        final int maxScreenSize = Math.max(screenSize.x, screenSize.y);
        if (!_document.getReaderSettings().isSkipPreviews()
                && (maxScreenSize > 1280 || !document.hasAllPreviews(getContext())))
            RenderPreviewsEngine.getInstance().render(context, document);

        // Applies the document's orientation rule to the Activity before the UI exists.
        // unlockCurrentOrientation reapplies the same rule later.
        ReaderViewUtils.applyOrientation(_context, _document);

        // buildUI needs the document from the superclass; buildAnimation only creates the fade
        // animations used later by fadeIn and fadeOut.
        buildUI();
        buildAnimation();
    }

    /**
     * Decides how long jumps look: a PagerAnimationFrame when true, a fade-out switch when false.
     */
    public void activateAnimationFrame(boolean activateFlag) {
        _animFrameEnabled = activateFlag;
    }

    /**
     * Check if Reader persistance is needed
     */
    public boolean isReaderPeristanceEnabled() {
        // Persistence of reader settings is tied to the presence of menu bar item 2. Both the
        // constructor's restore and propertyChange's save check this.
        return _document.getMenuBar().containsItem(2);
    }

    /**
     * Build the UI
     */
    protected void buildUI() {
        // remove visibility if fade transition is enable
        if (_document.hasFadeTransitionEnable()) {
            // The view starts hidden; the first fadeInReaderView call after a page load makes it
            // visible with the fade-in animation.
            setVisibility(View.INVISIBLE);
        }

        // Instance of article adapter
        _readerAdapter = new PagerAdapterArticle(_document);
        // The adapter reports page and screen changes to this view, as does the pager below, so
        // both sources feed the same callbacks.
        _readerAdapter.setPagerChangeListener(this);
        _readerAdapter.setScreenSwitchListener(this);

        // Instance of pager with specific navigation (NONE when swipe is disabled)
        _pagerForArticles = new Pager(_context, _document.isSwipeEnabled() ? _document.getArticleNavigation() : AVEDocument.NavigationModeType.NONE);
        // Swipe-disabled documents get navigation mode NONE, so only programmatic moves change
        // articles.
        _pagerForArticles.addOnPagerChangeListener(this);
        _pagerForArticles.addOnScreenSwitchListener(this);

        // Effect when swipe inertia is activate
        if (_document.isSwipeEnabled()) {
            // The elastic edge effect is added only when swiping is allowed.
            _pagerForArticles.addEffect(EffectDecorator.EffectType.ELLASTIC);
        }

        // Set the type of pager
        _pagerForArticles.setPagerType(PagerType.PagerArticle);
        // Pager type and forced event-well clearing configure how the article pager treats touch
        // events; this pager pages horizontally (orientation 0).
        _pagerForArticles.setForceClearEventWell(true);

        // Update paging mode (horizontal)
        _pagerForArticles.setOrientation(0);

        final int pagingMode = _document.getPagingMode();
        if (pagingMode == 1) {
            // remove scroll bars when in fit to screen
            _pagerForArticles.showScrollBars(false);
        }

        // Right-to-left documents invert the reading order and force snaps toward the end
        // direction; left-to-right documents reset the inversion explicitly.
        if (!_document.isRightToLeftMode()) {
            _pagerForArticles.setInversedReading(false);
        } else {
            _pagerForArticles.setInversedReading(true);
            _pagerForArticles.setForceSnapEndDirection(true);
        }

        _pagerForArticles.setMarginViews(Pixels.convertPixelsToDips(12));
        // The adapter is attached last, after every pager option above has been set.
        _pagerForArticles.setAdapter(_readerAdapter, false);

        // Instance of the eventwell
        _eventWellLayout = EventWellLayout.getInstance(_context);
        // A view can have only one parent. The shared event well may still be attached to an
        // earlier reader's tree, and addView would throw IllegalStateException if it were not
        // removed first.
        if (_eventWellLayout.getParent() != null) {
            ((ViewGroup) _eventWellLayout.getParent()).removeView(_eventWellLayout);
        }
        // The event well fills this view; the pager below is its child.
        _eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Add eventswell layout child
        _eventWellLayout.addViewLastToReceiveEvents(_pagerForArticles.getPagerLayoutEventWell());

        // Add all view
        addView(_eventWellLayout);
        // The pager's own event well was registered above as the last receiver of events, so other
        // children of the event well see touches before the pager.
        _eventWellLayout.addView(_pagerForArticles);

    }

    /**
     * Both fades last 200 ms; the fade-in decelerates and the fade-out accelerates.
     */
    protected void buildAnimation() {
        // FadeIn animation
        _fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        _fadeInAnimation.setDuration(200L);
        _fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        // FadeOut animation
        _fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        _fadeOutAnimation.setDuration(200L);
        _fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * Remove EventWellLayout to an other view. It is good pratic to remove the view before reattach to another view.
     *
     * @return {@link EventWellLayout} pass to another view
     */
    public EventWellLayout removeEventWellLayout() {
        // Detaches the shared event well so the caller can add it to another parent without the
        // one-parent error.
        removeView(_eventWellLayout);
        return _eventWellLayout;
    }

    // ***GETTERS AND SETTERS***/

    /**
     * Set the {@link OnReadingMotionNavigationListener} located in the engineView. This is used to start/stop a reading motion
     */
    public void setOnReadingMotionNavigationListener(OnReadingMotionNavigationListener onReadingMotionNavigationListener) {
        // The listener is always stored, but it is handed to the navigator only if guided
        // navigation is on at the time of this call.
        _onReadingMotionNavigationListener = onReadingMotionNavigationListener;
        if (_document.getReaderSettings().isGuidedNavigationActivated()) {
            // set the RMotionNavigationListener
            _readingMotionNavigator.setOnReadingMotionNavigationListener(_onReadingMotionNavigationListener);
        }
    }

    /**
     * Set the {@link OnReadingMotionNavigationListener} used in reflow mode
     */
    public void setOnReadingMotionNavigationListenerReflow(OnReadingMotionNavigationListener listener) {
        // Same rule as the non-reflow setter: stored always, passed to the navigator only when
        // guided navigation is active now.
        _onReadingMotionNavigationListenerReflow = listener;
        if (_document.getReaderSettings().isGuidedNavigationActivated()) {
            // set the RMotionNavigationListener
            _readingMotionNavigator.setOnReadingMotionNavigationListenerReflow(_onReadingMotionNavigationListenerReflow);
        }
    }

    /**
     * Set the {@link OnReadingMotionDetectorListener} located in the engineView. This is used to start/stop a reading motion
     */
    public void setOnReadingMotionDetectorListener(OnReadingMotionDetectorListener onReadingMotionDetectorListener) {
        // Stored only; isAtIndex adds it to the current container's reading motion detector on
        // each arrival when guided navigation is on.
        _onReadingMotionDetectorListener = onReadingMotionDetectorListener;

    }

    /**
     * @return AveActionController
     */
    public AveActionController getAveActionController() {
        return _aveActionController;
    }

    /**
     * @return ReadingMotionNavigator
     */
    public ReadingMotionNavigator getReadingMotionNavigator() {
        return _readingMotionNavigator;
    }

    /**
     * Set a different ReadingMotionNavigator
     */
    public void setReadingMotionNavigator(ReadingMotionNavigator readingMotionNavigator) {
        // Replaces the navigator used by navigation and scene methods; the constructor's
        // setController call is not repeated for it.
        _readingMotionNavigator = readingMotionNavigator;
    }

    /**
     * @return the current document (AVEDocument)
     */
    public AVEDocument getAVEDocument() {
        return _document;
    }

    /**
     * @return the LayoutContainerListeners
     */
    public ReaderGlobalListener getGlobalListener() {
        return _readerGlobalListeners;
    }

    /**
     * Do a snap on the article. Do an animation
     */
    public void goToPreviousArticle() {
        // Page index -1 means the start of the article. On the first article the target index is
        // -1, which goToPageInArticle rejects, so nothing happens.
        goToPageInArticle(getCurrentArticleIndex() - 1, -1);
    }

    /**
     * Do a snap on the article. Do an animation
     */
    public void goToNextArticle() {
        // On the last article the target index equals the article count, which the range check
        // rejects.
        goToPageInArticle(getCurrentArticleIndex() + 1, -1);
    }

    /**
     * Do a snap on the article. Do an animation
     *
     * @param indexArticle article index required
     */
    public void goToPageInArticle(int indexArticle, int indexPage) {
        // Defaults to a scroll animation; the three-argument overload may still downgrade it to a
        // switch.
        goToPageInArticle(indexArticle, indexPage, true);
    }

    /**
     * Ignores indexes outside the article list. Before the first arrival the move is never
     * animated. Otherwise a snap is used when the target is within one page in the same article or
     * within one article; any farther jump becomes a switch, through an animation frame or a fade.
     */
    public void goToPageInArticle(int indexArticle, int indexPage, boolean withScrollAnimation) {
        if (indexArticle >= 0 && indexArticle < _document.getArticles().size()) {
            if (!_isReaderInitialized)
                withScrollAnimation = false;
            final int numArticle = getCurrentArticleIndex();
            final int numPage = getCurrentPageIndex();
            // When the target article already has a loaded inner pager, its current page, not
            // indexPage, decides whether the jump counts as near.
            Pager targetPager = null;
            // setting up the targeted pager (if desination is current pager)
            ILayoutPager layoutPager = _pagerForArticles.getLayoutPager(indexArticle);
            if (layoutPager != null) {
                targetPager = layoutPager.getPager();
            }

            int targetPage;

            // If the targeted pager exists, its current page is the page target
            if (targetPager != null) {
                // The pager's remembered page is used only for the snap decision; navigation below
                // still uses indexPage.
                targetPage = targetPager.getCurrentPage();
            } else {
                targetPage = indexPage;
            }

            // if not inter article snap else perform a switch
            if (withScrollAnimation && (indexArticle == numArticle && Math.abs(numPage - targetPage) < 2 || Math.abs(numArticle - indexArticle) < 2)) {
                // do a traditional snap
                withScrollAnimation = true;
            } else {
                // do a switch
                withScrollAnimation = false;
            }

            // The flag now holds the near-or-far test; && binds tighter than ||, so with current
            // article 3 page 0, target article 4 page 5 gives a snap because the articles differ
            // by 1, while target article 7 gives a switch.
            if (!withScrollAnimation) {
                // Before initialization there is nothing on screen to animate from, so the switch
                // goes straight to the internal call.
                if (_isReaderInitialized) {
                    // do a fade out
                    if (_animFrameEnabled) {
                        if (getCurrentLayoutContainer() != null) {
                            // The frame covers the reader while it animates; -1 means no specific
                            // page within a spread is targeted.
                            _animFrame = new PagerAnimationFrame(getContext(), getAVEDocument(), numArticle, numPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), indexArticle, indexPage,
                                    -1);
                            addView(_animFrame);
                            // The base class deactivates the event well at animation start; the
                            // override also moves the pager right away so the new page can load
                            // behind the frame.
                            _animFrameListener = new AnimFrameListener(_animFrame) {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    super.onAnimationStart(animation);
                                    // The pager is moved directly first; the internal call that
                                    // follows sees the new position and sends the arrival
                                    // notification and fade-in.
                                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                                    if (indexPage != -1)
                                        internalGoToPageInArticle(indexArticle, indexPage, false);
                                    else
                                        internalGoToArticle(indexArticle, false);
                                }

                            };
                            _animFrame.setAnimationListener(_animFrameListener);
                        }
                    } else {
                        // Without an animation frame the switch hides the reader with a fade-out,
                        // if fades are enabled, before moving the pager.
                        if (indexPage != -1)
                            internalGoToPageInArticle(indexArticle, indexPage, false);
                        else
                            internalGoToArticle(indexArticle, false);
                    }

                } else {
                    if (indexPage != -1)
                        internalGoToPageInArticle(indexArticle, indexPage, false);
                    else
                        internalGoToArticle(indexArticle, false);
                }
            } else {
                // Same article means a page snap inside the article's inner pager.
                if (indexArticle == numArticle) {
                    // do a page snap
                    internalGoToPageInCurrentArticle(indexPage, true);
                } else {
                    // do a snap
                    if (indexPage < 0) {
                        // A negative page means the start of the target article.
                        internalGoToArticle(indexArticle, true);
                    } else {
                        internalGoToPageInArticle(indexArticle, indexPage, true);
                    }
                }
            }
        }
    }

    /**
     * Will go to the scene specified with the index article. This method will launch R Motion if there is any. and if the scene is not visible when the page is at the index specified, the
     * navigator will directly go to the scene after switching page
     *
     * @param sceneId
     * @param indexArticle
     * @param readingMotions
     */
    public void goToSceneInArticle(String sceneId, int indexArticle, List<ReadingMotion> readingMotions) {
        // The article switch is requested first and the navigator is primed with the scene right
        // away; the switch itself may still be in progress when initRMotionForGoToScene runs.
        goToPageInArticle(indexArticle, -1);
        // Check if there is motion based on scene rect later
        getReadingMotionNavigator().initRMotionForGoToScene(sceneId, readingMotions);
    }

    /**
     * Does nothing for an unknown scene id. The scene's page within its spread is found by laying
     * the spread's pages side by side in relative units and testing each against the scene rect.
     * The scene then starts at once, or is queued until its article has loaded.
     */
    public void goToScene(String sceneId, boolean withZoomAnimation, boolean withScrollAnimation) {
        Spread spr = getAVEDocument().getScenes().get(sceneId);
        if (spr != null) {
            // Get the page number containing the scene Rect in the adequate
            // spread
            int i = 0;
            // Each iteration moves the origin right by the previous page's width before storing
            // this page's width. For a spread 2000 wide with two 1000-wide pages, the second page
            // spans 0.5 to 1.0 of the width.
            boolean isIntersect = false;
            Constants.Rect relativePageBoundsInSpread = new Constants.Rect();
            // The loop increments i once more after the intersecting page, so i - 1 is that page's
            // index. When nothing intersects, the result is the last page.
            for (; i < spr.getPages().size() && !isIntersect; i++) {
                Page currentPage = spr.getPages().get(i);
                relativePageBoundsInSpread.origin.x += relativePageBoundsInSpread.size.width;
                relativePageBoundsInSpread.size.height = currentPage.getSize().height / spr.getSize().height;
                relativePageBoundsInSpread.size.width = currentPage.getSize().width / spr.getSize().width;

                Constants.Rect relativeSceneBounds = getAVEDocument().getSceneRect().get(sceneId);
                if (relativePageBoundsInSpread.isIntersect(relativeSceneBounds)) {
                    isIntersect = true;
                }
            }
            int pageIndexInSpread = i - 1;

            // Stored because the zoom choice is needed later, when a queued scene is started after
            // loading.
            _goToSceneWithScaleAnimation = withZoomAnimation;

            if (spr != null) {
                int indexArticle = spr.getArticleIndex();
                // The scene is in another article: queue it under that article and move to page 0
                // of the article at the computed page within the spread.
                if (indexArticle != _currentArticleIndex) {
                    _goToSceneCalled = true;
                    _goToSceneIdPending.put(indexArticle, sceneId);
                    goToPageInSpreadInArticle(indexArticle, 0, pageIndexInSpread, null, withScrollAnimation);
                } else if (!getCurrentLayoutContainer().isLELoaded()) {
                    _goToSceneCalled = true;
                    _goToSceneIdPending.put(indexArticle, sceneId);
                } else {
                    // The scene is in the current article: initiate the reading motion on it without switching page

                    if (!_goToSceneWithScaleAnimation && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape, a scene request without zoom on the already loaded current
                        // article does nothing.
                        return;
                    }

                    Page page = getCurrentLayoutContainer().getPageModel();

                    // Scene motion is started only when the current page model is a Spread.
                    if (page instanceof Spread) {
                        getReadingMotionNavigator().initRMotionForGoToScene(sceneId, getAVEDocument().getSceneRect().get(sceneId));
                    }
                }
            }
        }
    }

    /**
     * Used when a queued scene is not on the visible page of a spread. After the container's page
     * animation ends, it waits 350 ms and starts the reading motion for the scene queued under
     * _currentIndexPageToGo, then removes that entry.
     */
    AnimationMultiple.AnimationMultipleListener _pageListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStopped(Object sender) {

        }

        @Override
        public void onAnimationMultipleStarted(Object sender) {

        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {
            ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
            Runnable readRZAfterAnimation = new Runnable() {

                @Override
                public void run() {
                    String sceneId = _goToSceneIdPending.get(_currentIndexPageToGo);
                    getReadingMotionNavigator().initRMotionForGoToScene(sceneId, getAVEDocument().getSceneRect().get(sceneId));
                    _goToSceneIdPending.remove(_currentIndexPageToGo);
                }
            };
            // Posted on the handler, so the scene starts 350 ms after the page animation ends.
            _handler.postDelayed(readRZAfterAnimation, 350);
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] values) {

        }

    };

    /**
     * Article index whose queued scene _pageListener starts after the page animation; set just
     * before the container is asked to change page.
     */
    private int _currentIndexPageToGo;

    /**
     * Snap to page in Spread
     *
     * @param indexArticle Index article to go
     * @param indexPage Page index to go
     * @param listener
     */
    public void goToPageInSpreadInArticle(int indexArticle, int indexPage, int indexSpreadPage, AnimationMultiple.AnimationMultipleListener listener, boolean withScrollAnimation) {
        if (!_isReaderInitialized)
            withScrollAnimation = false;
        Spread destSpread;
        try {
            // A target that is a plain Page makes this cast throw ClassCastException; a null page
            // passes the cast and is caught by the null check below.
            destSpread = (Spread) _document.getArticles().get(indexArticle).getPage(getContext(), indexPage);
        } catch (ClassCastException e) {
            // The target is a Page instead of a Spread
            Log.d("ReaderView", "goToPageInSpreadInArticle called on a Page instead of a spread.");
            goToPageInArticle(indexArticle, indexPage, withScrollAnimation);
            return;
        }

        if (destSpread == null || destSpread.getPages() == null || _pagerForArticles == null || _pagerForArticles.getCurrentLayoutPager() == null
                || getCurrentLayoutContainer() == null) {
            Log.d("ReaderView", "goToPageInSpreadInArticle called while in wrong state or bad spread");
            goToPageInArticle(indexArticle, indexPage, withScrollAnimation);
            return;
        }

        final int numArticle = getCurrentArticleIndex();
        final int numPage = getCurrentPageIndex();
        final int numSpreadPage = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
        final int numSpreadPages = destSpread.getPages().size();
        final boolean inPortrait = DeviceUtils.isInPortrait(getContext());

        // Remembered so the queued spread-page move, run later in
        // lunchGoToPageInSpreadAfterIsAtIndex, uses the same animation choice.
        _isGoToPageInSpreadWithAnimation = withScrollAnimation;

        // Branches in order: no animation; same article, other page; same page; portrait wrap
        // between first and last spread pages of an adjacent article; landscape adjacent article;
        // animation frame; fade. For example, in portrait on page 1 of a two-page spread, a target
        // of page 0 in the next article snaps.
        if (!withScrollAnimation) {
            goToPageInSpreadInArticle(indexArticle, indexPage, indexSpreadPage, listener);
        } else if (indexArticle == numArticle && indexPage != numPage) {
            // do a page snap if inner article
            internalGoToPageInCurrentArticle(indexPage, true);
        } else if (indexArticle == numArticle && indexPage == numPage) {
            // go to the page inside the current spread
            internalGoToPageInSpread(indexSpreadPage, indexArticle, listener, true);
        } else if (inPortrait && Math.abs(indexArticle - numArticle) < 2 &&
                ((indexSpreadPage == 0 && numSpreadPage == numSpreadPages - 1) || (indexSpreadPage == numSpreadPages - 1 && numSpreadPage == 0))) {
            // snap between current and next (cyclic) pages
            internalGoToArticle(indexArticle, true);
        } else if (!inPortrait && Math.abs(indexArticle - numArticle) < 2) {
            // snap between articles if one spread seens by row (so cyclic can occur without an issue)
            internalGoToArticle(indexArticle, true);
        } else if (_animFrameEnabled) {
            // Far jump with animation frames enabled; the spread page is queued only when the
            // frame animation starts.
            _animFrame = new PagerAnimationFrame(getContext(), getAVEDocument(), numArticle, numPage, numSpreadPage, indexArticle, indexPage, indexSpreadPage);
            addView(_animFrame);
            _animFrameListener = new AnimFrameListener(_animFrame) {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    // do the switch
                    _goToPageInSpreadCalled = true;
                    // Queued with a null listener; onFinishedLECreated consumes it once the target
                    // article's layout elements exist.
                    _goToPageInSpreadPending.put(new Point(indexArticle, indexSpreadPage), null);
                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                }
            };
            _animFrame.setAnimationListener(_animFrameListener);
        } else {
            // Queued before the fade starts, so the entry is present when the new article's
            // elements are created.
            _goToPageInSpreadCalled = true;
            _goToPageInSpreadPending.put(new Point(indexArticle, indexSpreadPage), null);

            // do the switch
            fadeOutReaderView(new Runnable() {

                @Override
                public void run() {
                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                }
            });
        }
    }

    /**
     * Snap to page in Spread
     *
     * @param indexArticle Index article to go
     * @param indexPage Page index to go
     * @param listener
     */
    public void goToPageInSpreadInArticle(int indexArticle, int indexSpread, int indexPage, AnimationMultiple.AnimationMultipleListener listener) {
        final int numArticle = getCurrentArticleIndex();
        if (indexSpread != -1) {
            if (indexArticle != getCurrentArticleIndex()) {
                SnapDirectionType direction = SnapDirectionType.LEFT;
                // For another article the page within the spread only picks the snap direction; it
                // is not queued.
                if (indexPage == 1)
                    direction = SnapDirectionType.RIGHT;
                internalGoToPageInArticle(indexArticle, indexSpread, direction);
            } else {
                // The container can be missing or still loading its elements; the move is then
                // queued and run from onFinishedLECreated.
                if (indexArticle == getCurrentArticleIndex() && (_pagerForArticles.getLayoutPager(numArticle).getLayoutContainer() == null || !_pagerForArticles.getLayoutPager(numArticle).getLayoutContainer().isLELoaded())) {
                    _goToPageInSpreadCalled = true;
                    _goToPageInSpreadPending.put(new Point(indexArticle, indexPage), null);
                } else {
                    internalGoToPageInSpread(indexPage, numArticle, null, false);
                }
            }
        } else {
            internalGoToArticle(indexArticle, false);
        }
    }

    /**
     * Skips the move when the current article has changed since the request, so a page index meant
     * for one spread is not applied to another.
     */
    private void internalGoToPageInSpread(final int indexPage, final int numArticle, AnimationMultiple.AnimationMultipleListener listener, boolean withAnimation) {
        // Check whenever we are still on the same article (could happen if the user scrolled too fast)
        if (numArticle == getCurrentArticleIndex()) {
            LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
            layoutContainer.goToPage(indexPage, listener, withAnimation);
        }
    }

    /**
     * Already on the target: re-announce the page to global listeners and fade in. Otherwise
     * deactivate the event well and switch; isAtIndex or the frame listener reactivates it.
     * Animated requests snap within one page or one article, otherwise use the frame or the fade.
     */
    private void internalGoToPageInArticle(final int indexArticle, final int indexPage, boolean withAnimation) {
        final int numArticle = getCurrentArticleIndex();
        final int numPage = getCurrentPageIndex();
        if (numArticle == indexArticle && numPage == indexPage) {
            LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
            _readerGlobalListeners.performGoToPageInArticle(layoutContainer, indexArticle, indexPage);
            fadeInReaderView();
        } else {
            EventWellLayout.getInstance(_context).desactivate();
            if (withAnimation == false) {
                fadeOutReaderView(new Runnable() {

                    @Override
                    public void run() {
                        _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                    }
                });
            } else {
                // Same near test as goToPageInArticle: && binds before ||, so any move to an
                // adjacent article snaps.
                if (numArticle == indexArticle && Math.abs(numPage - indexPage) < 2 || Math.abs(numArticle - indexArticle) < 2) {
                    // do a snap
                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                } else if (_animFrameEnabled) {
                    _animFrame = new PagerAnimationFrame(getContext(), getAVEDocument(), numArticle, numPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), indexArticle, indexPage, -1);
                    addView(_animFrame);
                    _animFrameListener = new AnimFrameListener(_animFrame) {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            // do the switch
                            _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                        }
                    };
                    _animFrame.setAnimationListener(_animFrameListener);
                } else {
                    // do the switch
                    fadeOutReaderView(new Runnable() {

                        @Override
                        public void run() {
                            _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                        }
                    });
                }
            }
        }
    }

    /**
     * Used for non-animated jumps to another article; the switch always goes through the fade and
     * passes the snap direction to the pager.
     */
    private void internalGoToPageInArticle(final int indexArticle, final int indexPage, final SnapDirectionType direction) {
        final int numArticle = getCurrentArticleIndex();
        final int numPage = getCurrentPageIndex();
        if (numArticle == indexArticle && numPage == indexPage) {
            LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
            _readerGlobalListeners.performGoToPageInArticle(layoutContainer, indexArticle, indexPage);
            fadeInReaderView();
        } else {
            EventWellLayout.getInstance(_context).desactivate();

            // do the switch
            fadeOutReaderView(new Runnable() {

                @Override
                public void run() {
                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage, direction);
                }
            });
        }
    }

    /**
     * Target is page 0 of the article. Unlike the page variants, leaving the current position also
     * stops any running reading motion.
     */
    private void internalGoToArticle(final int article, boolean withScrollAnimation) {
        final int numArticle = getCurrentArticleIndex();
        final int numPage = getCurrentPageIndex();
        if (numArticle == article && numPage == 0) {
            LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
            _readerGlobalListeners.performGoToPageInArticle(layoutContainer, article, 0);
            fadeInReaderView();
        } else {
            _readingMotionNavigator.stop();
            EventWellLayout.getInstance(_context).desactivate();

            if (withScrollAnimation == false) {
                // do the switch
                fadeOutReaderView(new Runnable() {
                    @Override
                    public void run() {
                        // false asks the pager for an immediate move while the reader is hidden.
                        _pagerForArticles.goToArticle(article, false);
                    }
                });
            } else if (Math.abs(numArticle - article) < 2) {
                // do the snap
                _pagerForArticles.goToArticle(article, true);
            } else if (_animFrameEnabled) {
                _animFrame = new PagerAnimationFrame(getContext(), getAVEDocument(), numArticle, numPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), article, 0, -1);
                addView(_animFrame);
                _animFrameListener = new AnimFrameListener(_animFrame) {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        // do the switch
                        _pagerForArticles.goToArticle(article, false);
                    }
                };
                _animFrame.setAnimationListener(_animFrameListener);
            } else {
                // do the switch
                fadeOutReaderView(new Runnable() {
                    @Override
                    public void run() {
                        _pagerForArticles.goToArticle(article, false);
                    }
                });
            }
        }
    }

    /**
     * Page -1 is ignored. Without animation, a move to another page calls the pager directly with
     * no fade. With animation, pages one apart snap and farther pages use the frame or the fade.
     */
    private void internalGoToPageInCurrentArticle(final int pageIndex, boolean withScrollAnimation) {
        if (pageIndex != -1) {
            final int numArticle = getCurrentArticleIndex();
            final int numPage = getCurrentPageIndex();

            if (withScrollAnimation == false) {
                if (numPage == pageIndex) {
                    LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
                    _readerGlobalListeners.performGoToPageInArticle(layoutContainer, numArticle, pageIndex);
                    fadeInReaderView();
                } else {
                    // do the switch
                    EventWellLayout.getInstance(_context).desactivate();
                    _pagerForArticles.goToPageInCurrentArticle(pageIndex, false);
                }
            } else if (Math.abs(numPage - pageIndex) < 2) {
                // do the snap
                _pagerForArticles.goToPageInCurrentArticle(pageIndex, true);
            } else if (_animFrameEnabled) {
                _animFrame = new PagerAnimationFrame(getContext(), getAVEDocument(), numArticle, numPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), numArticle, pageIndex, -1);
                addView(_animFrame);
                _animFrameListener = new AnimFrameListener(_animFrame) {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        // do the switch
                        _pagerForArticles.goToPageInCurrentArticle(pageIndex, false);
                    }
                };
                _animFrame.setAnimationListener(_animFrameListener);
            } else {
                // do the switch
                fadeOutReaderView(new Runnable() {
                    @Override
                    public void run() {
                        _pagerForArticles.goToPageInCurrentArticle(pageIndex, false);
                    }
                });
            }
        }
    }

    /**
     * Do a fade in animation
     */
    private void fadeInReaderView() {
        if (_document.hasFadeTransitionEnable()) {
            // remove runnable if no action to do
            _handler.removeCallbacks(_fadeOutTimeOutRunnable);

            // check if visibility is invisible
            if (getVisibility() == View.INVISIBLE) {
                setVisibility(View.VISIBLE);

                // do fade in animation
                startAnimation(_fadeInAnimation);
            }
        }
    }

    /**
     * Do a fade out animation, then run the given runnable
     *
     * @param onHiddenRunnable
     */
    private void fadeOutReaderView(final Runnable onHiddenRunnable) {
        if (!_document.hasFadeTransitionEnable()) {
            onHiddenRunnable.run();
        } else {
            if (this.getVisibility() == View.VISIBLE) {
                // do fade out animation
                _fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.INVISIBLE);
                        onHiddenRunnable.run();
                    }
                });
                // The fade is applied to the pager, while the visibility change at its end applies
                // to this whole view.
                _pagerForArticles.startAnimation(_fadeOutAnimation);
                _handler.postDelayed(_fadeOutTimeOutRunnable, 3000L);
            } else {
                // fade is already done
                onHiddenRunnable.run();
            }
        }
    }

    /**
     * @return {@link LayoutContainer}
     */
    public LayoutContainer getCurrentLayoutContainer() {
        LayoutContainer res = null;
        if (_pagerForArticles != null && _pagerForArticles.getCurrentLayoutPager() != null) {
            res = _pagerForArticles.getCurrentLayoutPager().getLayoutContainer();
        }
        return res;
    }

    /**
     * @return reference String of the given page in the current spread.
     */
    public String getSpreadReference(int pageIndex) {
        int articleIndex = 0;
        int pageIndexInArticle = 0;

        LayoutContainer lc = getCurrentLayoutContainer();
        if (lc != null) {
            Page page = lc.getPage();
            if (page != null) {
                PagePositionLocation location = page.getLocation();
                if (location != null) {
                    articleIndex = location.getNumSection();
                    pageIndexInArticle = location.getNumSpread();
                }
            }
        }

        _builder.setLength(0);
        _builder.append(articleIndex);
        _builder.append("/");
        _builder.append(pageIndexInArticle);
        _builder.append("/");
        _builder.append(pageIndex);

        return _builder.toString();
    }

    /**
     * @return reference String of the current Page showed.
     */
    public String getCurrentPageReference() {
        LayoutContainer lc = getCurrentLayoutContainer();
        int articleIndex = getCurrentArticleIndex();
        int pageIndexInArticle = getCurrentPageIndex();

        if (lc != null) {
            Page page = lc.getPage();
            if (page != null) {
                PagePositionLocation location = page.getLocation();
                if (location != null) {
                    articleIndex = location.getNumSection();
                    pageIndexInArticle = location.getNumSpread();
                }
            }
        }

        _builder.setLength(0);
        _builder.append(articleIndex);
        _builder.append("/");
        _builder.append(pageIndexInArticle);
        _builder.append("/");
        if (lc == null)
            _builder.append(0);
        else
            _builder.append(lc.getCurrentPageIndexInSpread());

        return _builder.toString();
    }

    /**
     * @return current article page
     */
    @Override
    public int getCurrentArticleIndex() {
        return _pagerForArticles.getCurrentPage();
    }

    /**
     * @return current reader page
     */
    @Override
    public int getCurrentPageIndex() {
        int pageIndex = 0;
        Pager p = null;

        ILayoutPager lp = _pagerForArticles.getLayoutPager(getCurrentArticleIndex());
        if (lp != null) {
            p = lp.getPager();
        }

        if (p != null) {
            pageIndex = p.getCurrentPage();
        }

        return pageIndex;
    }

    /**
     * @return the PagerArticle
     *
     */
    public Pager getPagerArticles() {
        return _pagerForArticles;
    }

    /**
     * On pause. Do this when leaving the context.
     */
    public void onPause() {
        // do on pause to track the Scrollbar (must do this before removing
        // listeners in the PagerArticle)
        _pagerForArticles.onPause();

        // clear quizz state
        LEQuizz.removePersistance();

        // Release the persistance
        LEPersistance.releaseInstance();
        // Persistence singletons are released here and recreated in onResume; release() also goes
        // through this method.
        Persistor.releaseInstance();
        ReaderPersistance.releaseInstance();
    }

    /**
     * On resume. Do this when coming back to the context.
     */
    public void onResume() {
        // Initialize
        Persistor.getInstance(getContext()).initialize(getAVEDocument().getDocumentPath());
        // Initialize the persistance
        ReaderPersistance.getInstance(this, getAVEDocument());
        // The Persistor is initialized with the document path and ReaderPersistance recreated
        // before the pager resumes, so restored cells can find them.
        _pagerForArticles.onResume();

        // set quizz persistance
        LEQuizz.addPersistance();
    }

    /**
     * Stops pending tile loads when the Activity is no longer visible.
     */
    public void onStop() {
        TileLoader.getInstance().stopAnyTask();
    }

    /**
     * Release the Reader instance. Do this when destroying the context.
     */
    public void release() {
        // Listeners are told before any teardown, while the pager and its containers still exist.
        // The rest unloads and destroys the pager cells, detaches all views, runs onPause, then
        // releases shared singletons that the next reader's constructor rebuilds as needed.
        _readerGlobalListeners.performOnReleased(this);

        // Release all pointer
        this._pagerForArticles.unload();
        _pagerForArticles.unload();

        // remove cells
        this._pagerForArticles.destroy(-1);
        this._pagerForArticles.destroy(1);
        this._pagerForArticles.destroy(0);
        this._pagerForArticles.removeAllViews();

        // remove readerview
        this.removeAllViews();

        // disconnect and release data
        onPause();

        // release all static data too
        Executors.release();

        // Releaser
        LayoutElementFactory.releaseInstance();
        GalleryControler.release();

        // Release Bitmap cache
        BitmapCache.releaseInstance();

        PdfContainerNewLib.getExecutor().clear();
        PdfContainerNewLib.releaseInstance();

        // Dropping the dispatch manager also drops the registrations made by this view's
        // constructor.
        DispatchListenersManager.releaseInstance();
        EventWellLayout.getInstance(getContext()).releaseInstance();

        ReusedBitmapCache.releaseInstance();
        RenderPreviewsEngine.releaseInstance();

        DocumentPage.release();
        LEBackgroundPDF.release();

        ZaveIndex.release();

    }

    public void onDestroy() {
    }

    /**
     * When the page is completely visible
     */
    @Override
    public void isAtIndex(Pager sender, int index, ITouchEventWell eventWell) {
        // Executed just when needed
        if (!_isReaderInitialized) {
            // The first arrival marks the reader as initialized, which enables animated navigation
            // from now on.
            _isReaderInitialized = true;
        }

        // Balances the deactivate calls made by navigation methods. While a reading motion is
        // running, the event well stays off.
        if (!_readingMotionNavigator.isRunning())
            EventWellLayout.getInstance(_context).activate();

        // Attaches the detector listener to the container that just became current, since each
        // page has its own container.
        if (_document.getReaderSettings().isGuidedNavigationActivated()) {
            getCurrentLayoutContainer().getReadingMotionDetector().addOnReadingMotionDetectorListener(_onReadingMotionDetectorListener);
        }

        super.isAtIndex(sender, index, eventWell); // all the gesture events
        // manager

        Page currentArticle = getCurrentLayoutContainer().getPageModel();

        // Tells the preview renderer which spread is current, unless previews are skipped.
        if (currentArticle instanceof Spread && !_document.getReaderSettings().isSkipPreviews()) {
            RenderPreviewsEngine.getInstance().changeCurrentPage(currentArticle);
        }
    }

    /**
     * Finds the queued spread move for the current article; if several match, the last one seen
     * wins. Only that entry is removed before moving inside the spread with the animation choice
     * stored by the five-argument goToPageInSpreadInArticle.
     */
    public void lunchGoToPageInSpreadAfterIsAtIndex() {
        final int articleIndex = getCurrentArticleIndex();

        Point key = null;
        AnimationMultiple.AnimationMultipleListener value = null;

        for (final Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> pageChangeSpreadEntry : _goToPageInSpreadPending.entrySet()) {
            final Point position = pageChangeSpreadEntry.getKey();
            if (articleIndex == position.x) {
                key = position;
                value = pageChangeSpreadEntry.getValue();
            }
        }

        if (key != null) {
            _goToPageInSpreadPending.remove(key);
            internalGoToPageInSpread(key.y, key.x, value, _isGoToPageInSpreadWithAnimation);
        }
    }

    /**
     * Reports whether any queued spread move targets the given article, whatever its page within
     * the spread.
     */
    public boolean didCallGoToPageInSpreadAt(int articleIndex) {
        boolean result = false;

        final Iterator<Map.Entry<Point, AnimationMultiple.AnimationMultipleListener>> iterator = _goToPageInSpreadPending.entrySet().iterator();

        while (iterator.hasNext() && !result) {
            Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> ent = iterator.next();
            Point position = ent.getKey();
            if (articleIndex == position.x) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Starts the queued scene when its rect meets the visible page of the spread and either zoom
     * was asked or the device is not in landscape. Otherwise it moves to the mirrored page, size -
     * 1 - n: on a two-page spread showing page 0 it goes to page 1, and _pageListener starts the
     * scene afterwards. Non-spread pages start the scene at once.
     */
    public void launchGoToSceneAfterIsAtIndex(LayoutContainer sender, int indexArticle) {
        if (_goToSceneIdPending.containsKey(indexArticle)) {
            String sceneId = _goToSceneIdPending.get(indexArticle);

            Page page = getCurrentLayoutContainer().getPageModel();

            if (page instanceof Spread) {
                Spread sp = (Spread) page;

                int n = getCurrentLayoutContainer().getCurrentPageIndexInSpread();

                Constants.Rect relativePageBoundsInSpread = getCurrentLayoutContainer().getRelativePageBoundsInSpread(n);
                Constants.Rect relativeSceneBounds = getAVEDocument().getSceneRect().get(sceneId);
                if (relativePageBoundsInSpread.isIntersect(relativeSceneBounds) && (_goToSceneWithScaleAnimation || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                    getReadingMotionNavigator().initRMotionForGoToScene(sceneId, getAVEDocument().getSceneRect().get(sceneId));
                    _goToSceneIdPending.remove(indexArticle);
                } else {
                    _currentIndexPageToGo = indexArticle;
                    getCurrentLayoutContainer().goToPage(sp.getPages().size() - 1 - n, _pageListener, false);
                }
            } else {
                getReadingMotionNavigator().initRMotionForGoToScene(sceneId, getAVEDocument().getSceneRect().get(sceneId));
                _goToSceneIdPending.remove(indexArticle);
            }
        }
    }

    /**
     * Orientation is held during a swipe and open popups are closed; onScreenSwitched releases the
     * hold.
     */
    @Override
    public void onScreenBeginSwitching(PagerLayout sender, int screen, ITouchEventWell event) {
        lockCurrentOrientation();
        dismissPopup();
    }

    @Override
    public void onScreenSwitched(PagerLayout sender, int screen, ITouchEventWell event) {
        unlockCurrentOrientation();
    }

    /**
     * Keeps the current orientation but lets the sensor flip it within that orientation (for
     * example, either landscape). It does nothing while the hard lock is set.
     */
    public void lockCurrentOrientation() {
        if (!_isLocked) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                _context.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                _context.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
            } else {
                _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Disable orientation variations, do it only when playing a magazine
     */
    public void overideLockCurrentOrientation() {
        // Sets a fixed orientation and the hard lock; only onOrientationUnlocked or a finished
        // animateBitmap clear the flag.
        _isLocked = true;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Reapplies the document's orientation rule unless the hard lock is set.
     */
    public void unlockCurrentOrientation() {
        if (!_isLocked) {
            ReaderViewUtils.applyOrientation(_context, getAVEDocument());
        }
    }

    /**
     * Do an animation to make zoom on a zone
     *
     * @param zone
     * @param scale
     */
    public void startPageAnimationMoveTo(Constants.Rect zone, double scale) {
        // This view becomes the animation listener, so onAnimationMultipleEnded reactivates the
        // event well and loads the pager if snapTo had disabled loading.
        LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
        // Link the reader to the scroll of the container using it.
        currentLayoutContainer.getAnimationsManager().setAnimationMultipleListener(this);
        currentLayoutContainer.getAnimationsManager().startAnimationMoveToRect(zone, scale);
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
    }

    /**
     * Detaches itself from the manager, reactivates the event well, and, when loading was
     * disabled, re-enables it, then loads and starts the pager.
     */
    @Override
    public void onAnimationMultipleEnded(Object sender) {
        ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
        EventWellLayout.getInstance(_context).activate();

        if (!_pagerForArticles.isEnableLoadCalled()) {
            _pagerForArticles.enableLoadCalled(true);
            _pagerForArticles.load();
            _pagerForArticles.start();
        }
    }

    /**
     * Snap to a specific page with Id. Load the reader if target article is not the current article.
     *
     * @param listener
     * @param pageID
     */
    public void snapTo(OnPagerChangeListener listener, String pageID) {

        // An unknown page id resolves to article 0. The listener is added to the pager and not
        // removed here. Loading is disabled before the move, so the target article is not loaded
        // until onAnimationMultipleEnded turns loading back on.
        int articleIndex = getArticleIndexForPageID(pageID);
        // consume the listener
        _pagerForArticles.addOnPagerChangeListener(listener);
        // Do not load the reader
        _pagerForArticles.enableLoadCalled(false);
        // goto the specific article
        _pagerForArticles.goToArticle(articleIndex, true);

    }

    /**
     * Scans every page of every article in the best layout for the device. The last matching
     * article wins, and no match gives 0.
     */
    public int getArticleIndexForPageID(String pageID) {
        int articleTargetedIndex = 0;

        int indexArticle = 0;
        LayoutDescription bestLayout = _document.getBestLayout(_context);
        for (Article article : _document.getArticles()) {
            for (Page page : article.getLayout(bestLayout).getPages()) {
                if (page.getIndex().equals(pageID)) {
                    articleTargetedIndex = indexArticle;
                }
            }
            indexArticle++;
        }
        return articleTargetedIndex;
    }

    /**
     * Called when LE are attached on a new layoutContainer
     */
    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        // attach layoutelement
        attachLayoutElements((List) layoutElements);

        // Layout elements are first wired to the action controller. A queued spread move runs only
        // when the new container's article has an entry; otherwise the flag stays set for a later
        // container.
        if (_goToPageInSpreadCalled) {
            // check if it matches with container's page
            if (didCallGoToPageInSpreadAt(sender.getPageModel().getArticleIndex())) {
                // lunch scene RZ with goToPageInSpreadPending
                lunchGoToPageInSpreadAfterIsAtIndex();
                _goToPageInSpreadCalled = false;
            }
        }

    }

    /**
     * Called when LE Loaded in a new layoutContainer
     */
    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        // attach the mediaevent
        for (LayoutElement<?> layoutElement : layoutElements) {
            // Both visitors run on every loaded element; each attaches listeners only to elements
            // of its kind.
            layoutElement.accept(_leMediaVisitor);
            layoutElement.accept(_leSubLayoutVisitor);
        }

        // disactivate animation
        if (_pagerForArticles.getSwitchPageEventType() != AVEDocument.NavigationModeType.SWIPE && !_readingMotionNavigator.isRunning()) {
            // Except during swipe navigation or a running reading motion, the orientation held by
            // lockCurrentOrientation is released once a page loads.
            unlockCurrentOrientation();
        }

        // Call only if page index equals sender container page Index
        if (sender.getPageModel().getArticleIndex() == getCurrentArticleIndex() && sender.getPageModel().getIndexInArticle() == getCurrentPageIndex()) {

            // Only containers for the current article and page run marker actions and page-load
            // listeners; neighbouring cells loading in the background do not.
            if (_launchMarkerInIsAtIndex) {
                _launchMarkerInIsAtIndex = false;
            }

            // A marker action queued by goToAnchor for this page runs now that its elements are
            // loaded.
            launchPagePendingAveAction();

            // While an animation frame still covers the screen, page-load listeners are deferred
            // to the frame's end; if the frame already ended, they run now and the listener
            // reference is cleared.
            if (_animFrameListener != null) {
                if (!_animFrameListener._isEnded)
                    _animFrameListener._performPageLoad = true;
                else {
                    performOnPageLoad(sender);
                    _animFrameListener = null;
                }
            } else
                performOnPageLoad(sender);

        }

        // Only if scene is called.
        if (_goToSceneCalled || _goToSceneIdPending.containsKey(sender.getPageModel().getArticleIndex())) {
            // A queued scene for this container's article is tried even if this container is not
            // the current page.
            launchGoToSceneAfterIsAtIndex(sender, sender.getPageModel().getArticleIndex());
            _goToSceneCalled = false;
        }

        // remove fade in
        fadeInReaderView();

    }

    /**
     * Each element is wired to the action controller through ReaderViewUtils.
     */
    public void attachLayoutElements(List<LayoutElement<?>> layoutElements) {
        for (LayoutElement<?> layoutElement : layoutElements) {
            attachLayoutElement(layoutElement);
        }
    }

    public void attachLayoutElement(LayoutElement<?> layoutElement) {
        ReaderViewUtils.attachLayoutElement(layoutElement, _aveActionController);
    }

    /**
     * One-shot listeners queued for the current article and page are removed and then called.
     * Listeners under (-1, -1) are called every time, over a copy, so one can remove itself while
     * being called.
     */
    private void performOnPageLoad(LayoutContainer sender) {
        // execute PageLoadListener
        if (_onPageLoadListener != null && _onPageLoadListener.size() > 0) {
            List<OnPageLoadListener> listeners = launchPagePendingOnPageLoadListener();

            if (listeners != null) {
                for (OnPageLoadListener l : listeners) {
                    l.currentPageLoaded(sender, getCurrentArticleIndex());
                }
            }

            // The second argument passed to listeners is the current article index.
            List<OnPageLoadListener> listeners1 = _onPageLoadListener.get(new Point(-1, -1));
            if (listeners1 != null) {
                // A listener may remove itself when called.
                for (OnPageLoadListener l : new ArrayList<OnPageLoadListener>(listeners1)) {
                    l.currentPageLoaded(sender, getCurrentArticleIndex());
                }
            }
        }
    }

    /**
     * Show scrollbars
     *
     * @param showScrollBar
     */
    public void showScrollBars(boolean showScrollBar) {
        // Forwarded to the article pager, which shows or hides its scroll bars.
        _pagerForArticles.showScrollBars(showScrollBar);
    }

    /**
     * Reads the current container's animation manager; there must be a current container.
     */
    public boolean isAnimationRunning() {
        LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
        return currentLayoutContainer.getAnimationsManager().isRunning();
    }

    /**
     * Captures article, page and page within spread, rebuilds the pager cells, then returns to the
     * same place without animation.
     */
    public void forceRefresh() {
        int articleIndex = getCurrentArticleIndex();
        int spreadIndex = getCurrentPageIndex();
        int pageIndex = getCurrentLayoutContainer().getCurrentPageIndex();
        _pagerForArticles.refreshCells();
        goToPageInSpreadInArticle(articleIndex, spreadIndex, pageIndex, null, false);
    }

    /**
     * TOOL CONTROLER
     */
    /**
     * @see LayoutContainer.removeBottomOffset.
     */
    public void removeBottomOffset() {
        getCurrentLayoutContainer().removeBottomOffset();
    }

    /**
     * @see LayoutContainer.setBottomOffset.
     */
    public void setBottomOffset(int offset) {
        getCurrentLayoutContainer().setBottomOffset(offset);
    }

    /**
     * The link is opened first. Global listeners are told only for in-app links: not external
     * mode, not a mailto link, and raised by a layout element.
     */
    public void goToWeb(View sender, AveActionGoToWeb aveActionGoToWeb) {
        ReaderViewUtils.goToWeb(_context, aveActionGoToWeb);
        final String link = aveActionGoToWeb.getUrl();
        if (aveActionGoToWeb.isExternMode() || MailTo.isMailTo(link) || !(sender instanceof LayoutElement<?>)) {
            return;
        }

        _readerGlobalListeners.performGoToWeb((LayoutElement<?>) sender, aveActionGoToWeb);

    }

    public void goToWebExternal(AveActionGoToWeb aveActionGoToWeb) {
        ReaderViewUtils.goToWebExternal(_context, aveActionGoToWeb);
    }

    /**
     * Cancelling the action error dialog closes the Activity.
     */
    @Override
    public void dialogCancelled(Object tag) {
        if (tag.equals("ActionDialogError")) {
            _context.finish();
        }
    }

    /**
     * The error dialog closes the Activity whatever the answer. A web-action tag opens the
     * external browser only on a positive answer.
     */
    @Override
    public void dialogResponse(boolean positive, Object tag) {
        if (tag.equals("ActionDialogError")) {
            _context.finish();
        } else if (tag instanceof AveActionGoToWeb) {
            if (positive == true) {
                // go to external browser
                goToWebExternal((AveActionGoToWeb) tag);
            }
        }
    }

    /**
     * A popup of type 0 is skipped only while a popup is showing. Any other type, or no visible
     * popup, creates a new one sized from the current page model and replaces the reference.
     */
    protected void showPopup(View anchorView, AveActionShowPopup aveAction) {

        // Display the popup unless a popup of type 0 is already shown.
        boolean execute = false;
        int popupType = aveAction.getPopupType();
        if (popupType != 0 || _lePopup == null || _lePopup.isShowing() == false) {
            execute = true;
        }

        if (execute) {
            _lePopup = ReaderViewUtils.showPopup(_context, anchorView, aveAction, getAVEDocument(), _aveActionController, getCurrentLayoutContainer().getPageModel().getSize());
        }
    }

    /**
     * Closes the current popup only if it is showing.
     */
    private void dismissPopup() {
        if (_lePopup != null && _lePopup.isShowing()) {
            _lePopup.dismiss();
        }
    }

    /**
     * Before the superclass handles the change, any reading motion stops. After it, the current
     * container loses its mask and is hidden; popups close. All of this only happens once the
     * reader is initialized.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (_isReaderInitialized)
            _readingMotionNavigator.stop();
        super.onConfigurationChanged(newConfig);
        if (_isReaderInitialized) {
            getCurrentLayoutContainer().removeMask();
            getCurrentLayoutContainer().setVisibility(GONE);
            dismissPopup();
        }
    }

    /**
     * Each handled request code turns the result extras into an action for the element with the
     * matching content id: video position and playing state with fullscreen disabled, slideshow
     * index, map camera, or the clipping tool's action. Each is sent through the action
     * controller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5113) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                LEVideoDescription leVideoDesc = (LEVideoDescription) data.getSerializableExtra("ExtraDescription");
                int currentPosition = data.getExtras().getInt("resultPosition");
                boolean isPlaying = data.getExtras().getBoolean("resultIsPlaying");
                if (leVideoDesc != null) {
                    AveActionMediaGoTo aveAction = new AveActionMediaGoTo();
                    aveAction.setContentId(leVideoDesc.getID());
                    aveAction.setTargetPosition(currentPosition);
                    aveAction.setPlaying(isPlaying);
                    aveAction.setAllowedFullScreen(false);
                    getAveActionController().onAveActionHappened(null, aveAction);
                }
            }
        } else if (requestCode == 4900) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                LEImageCollectionDescription layoutElemImageCollDesc = (LEImageCollectionDescription) data.getSerializableExtra("ExtraDescription");
                int index = data.getIntExtra("ExtraDiaporamaIndex", 0);
                if (layoutElemImageCollDesc != null) {
                    AveActionChangeContentIndex aveAction = new AveActionChangeContentIndex();
                    aveAction.setContentId(layoutElemImageCollDesc.getID());
                    aveAction.setIndex(index);
                    getAveActionController().onAveActionHappened(null, aveAction);
                }
            }
        } else if (requestCode == 6000) { // MAP
            if (resultCode == Activity.RESULT_OK && data != null) {
                LEMapDescription layoutElementMapDesc = (LEMapDescription) data.getSerializableExtra("ExtraDescription");
                MapCameraPosition mapCamPos = (MapCameraPosition) data.getSerializableExtra("ExtraCameraPosition");
                if (layoutElementMapDesc != null) {
                    // send the camera position to all AveActionControllers
                    AveActionMapGoToLocation aveAction = new AveActionMapGoToLocation();
                    aveAction.setContentId(layoutElementMapDesc.getID());
                    aveAction.setLatitude(mapCamPos.getLat());
                    aveAction.setLongitude(mapCamPos.getLng());
                    aveAction.setZoom(mapCamPos.getZoom());
                    aveAction.setMapType(mapCamPos.getMapType());

                    getAveActionController().onAveActionHappened(null, aveAction);
                }
            }
        } else if (requestCode == 1) { // clipping tool
            if (resultCode == Activity.RESULT_OK && data != null) {

                final AveActionDescription aveAction = (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION");
                _aveActionController.onAveActionHappened(this, aveAction);
            }
        }
    }

    /**
     * True for exactly the four request codes handled by onActivityResult.
     */
    public boolean isRequestCodeTargeted(int requestCode) {
        boolean isReaderViewTargeted = false;

        if (!isReaderViewTargeted) {
            isReaderViewTargeted = requestCode == 5113;
        }

        if (!isReaderViewTargeted) {
            isReaderViewTargeted = requestCode == 4900;
        }

        if (!isReaderViewTargeted) {
            isReaderViewTargeted = requestCode == 6000;
        }

        if (!isReaderViewTargeted) {
            isReaderViewTargeted = requestCode == 1;
        }

        return isReaderViewTargeted;
    }

    /**
     * Any settings property change saves the whole settings object, when persistence is enabled.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Save reader settings preference
        if (isReaderPeristanceEnabled()) {
            _readerSettingsPersistor.save(_document.getReaderSettings());
        }
    }

    /**
     * Creates a .cache folder inside the document folder when missing and uses it as the disk
     * cache named issueCache with the given size limit.
     */
    protected void buildDiskCache() {
        if (_document != null) {
            String cacheDirPath = _document.getDocumentPath() + File.separator + ".cache";
            File cacheDirFile = new File(cacheDirPath);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdir();
            }
            BitmapCache.getInstance(_context).initDiskCache(cacheDirPath, "issueCache", 52428800);
        }
    }

    public EventWellLayout getEventWellLayout() {
        return _eventWellLayout;
    }

    /**
     * Do a specific snap on the anchor. Do an animation
     *
     * @param anchorID of the anchor
     */
    public void goToAnchor(String anchorID, boolean withAnimation) {
        // Unknown anchor ids do nothing. Sub-layout marker anchors queue a go-to-marker action for
        // the anchor's page; it runs now if that page is current, otherwise after the page loads
        // following the animated move.
        AVEDocument document = getAVEDocument();
        Anchor anchorTarget;

        anchorTarget = document.getAnchor(anchorID);
        if (anchorTarget != null) {
            final int articleIndex = anchorTarget.getArticleIndex();
            final int pageIndex = anchorTarget.getPageIndexInArticle();

            AveActionGoToMarker secondaryAction = null;
            if (anchorTarget.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                secondaryAction = new AveActionGoToMarker();
                secondaryAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                secondaryAction.setContentId(anchorTarget.getLayoutElementID());
                secondaryAction.setMarkerId(anchorTarget.getName());
            }

            // The action is queued before navigating, so the load that follows the move finds it.
            if (secondaryAction != null)
                registerPageChangeAction(articleIndex, pageIndex, secondaryAction);

            // Check if the current pagerLayout is completely loaded and is visible
            if (articleIndex == getCurrentArticleIndex() && pageIndex == getCurrentPageIndex()) {
                launchPagePendingAveAction();
            } else {
                if (_pagerForArticles.getLayoutPager(articleIndex) != null && _pagerForArticles.getLayoutPager(articleIndex).getLayoutContainer().isLELoaded()) {
                    // Go to page, do the real snap by calling internalGoToPageInArticle to put a fade or an animation
                    goToPageInArticle(articleIndex, pageIndex, true);

                    // launch the real marker to do with the real page
                    _launchMarkerInIsAtIndex = true;

                } else {
                    goToPageInArticle(articleIndex, pageIndex, true);
                }
            }
        }
    }

    /**
     * Negative page indexes are stored as 0, matching the clamp used when the queue is read; a
     * second action for the same page replaces the first.
     */
    public void registerPageChangeAction(int articleIndex, int pageIndex, AveActionGoToMarker action) {
        if (pageIndex < 0)
            pageIndex = 0;
        _pagePendingAveActions.put(new Point(articleIndex, pageIndex), action);
    }

    /**
     * Execute the {@link AveActionGoToMarker} pending action of the current page
     */
    private void launchPagePendingAveAction() {
        // The page is clamped to 0 as in registerPageChangeAction, so actions queued for page -1
        // are found on page 0.
        final int articleIndex = getCurrentArticleIndex();
        int pageIndex = getCurrentPageIndex();
        if (pageIndex < 0)
            pageIndex = 0;

        Point key = null;
        AveActionGoToMarker value = null;

        for (final Map.Entry<Point, AveActionGoToMarker> pageChangeActionEntry : _pagePendingAveActions.entrySet()) {
            final Point position = pageChangeActionEntry.getKey();
            if (articleIndex == position.x && pageIndex == position.y) {
                key = position;
                value = pageChangeActionEntry.getValue();
            }
        }

        // The entry is removed before the action runs, so a re-entrant load does not run it twice.
        if (key != null && value != null) {
            _pagePendingAveActions.remove(key);
            // performGotoMarker
            executeGoToMarker(this, value);
        }
    }

    /**
     * Take the pending page load listeners registered for the current page
     *
     * @return the listeners, or null if none
     */
    private List<OnPageLoadListener> launchPagePendingOnPageLoadListener() {
        // Key Point(article, page) with page clamped to 0; the list is removed so those listeners
        // fire once.
        final int articleIndex = getCurrentArticleIndex();
        int pageIndex = getCurrentPageIndex();
        if (pageIndex < 0)
            pageIndex = 0;

        Point key = new Point(articleIndex, pageIndex);

        final List<OnPageLoadListener> value = _onPageLoadListener.get(key);
        if (value != null) {
            _onPageLoadListener.remove(key);
        }

        return value;
    }

    /**
     * goToMarker with goToMarker on the page when it's loaded
     *
     * @param action
     */
    public void executeGoToMarker(View sender, AveActionGoToMarker action) {
        // check if the aveactionpagechange was consumed
        boolean calledGoToMarker = ReaderViewUtils.executeGoToMarker(_aveActionController, sender, getAVEDocument(), action);
        // When the marker is not handled as a sub-layout marker, the reader falls back to the
        // scene containing the marker's layout element, without zoom or scroll animation.
        if (!calledGoToMarker) {
            // consume the aveactiongotomarker
            String markerID = action.getMarkerId();
            Anchor anchor = this.getAVEDocument().getAnchors().get(markerID);
            String sceneId = this.getAVEDocument().getSceneIdOfLayoutElement(anchor.getLayoutElementID());
            this.goToScene(sceneId, false, false);
        }
    }

    /**
     * Listener called when a page is loaded
     */
    public interface OnPageLoadListener {
        /**
         * Callers in this class pass the current article index as the second argument.
         */
        public void currentPageLoaded(LayoutContainer container, int pageIndex);
    }

    /**
     * Register a listener to call when the first page of the article containing the given page is loaded
     */
    public void addOnPageLoadListener(String pageID, final OnPageLoadListener listener) {
        // get the article index with pageID
        int articleIndex = getArticleIndexForPageID(pageID);
        // Listeners added by page id are keyed to page 0 of that page's article and fire once,
        // when that article's first page becomes current and loads.
        Point key = new Point(articleIndex, 0);

        final List<OnPageLoadListener> listeners = _onPageLoadListener.get(key);
        if (listeners != null) {
            listeners.add(listener);
        } else {
            ArrayList<OnPageLoadListener> listeners1 = new ArrayList<ReaderView.OnPageLoadListener>();
            listeners1.add(listener);
            _onPageLoadListener.put(key, listeners1);
        }
    }

    /**
     * Register a listener to call each time the current page is loaded (key <-1,-1>)
     */
    public void addOnPageLoadListener(final OnPageLoadListener listener) {
        // Key (-1, -1) is shared by every listener that runs on each current-page load.
        Point key = new Point(-1, -1);

        final List<OnPageLoadListener> listeners = _onPageLoadListener.get(key);
        if (listeners != null) {
            listeners.add(listener);
        } else {
            ArrayList<OnPageLoadListener> listeners1 = new ArrayList<ReaderView.OnPageLoadListener>();
            listeners1.add(listener);
            _onPageLoadListener.put(key, listeners1);
        }
    }

    /**
     * Remove the listener on current Page load. Generic one
     *
     * @param listener
     */
    public void removeOnCurrentPageLoadListener(final OnPageLoadListener listener) {
        // Removes one occurrence from the shared list; absent listeners are ignored.
        List<OnPageLoadListener> listeners = _onPageLoadListener.get(new Point(-1, -1));
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Set the factory of the page overlays
     */
    public static void setProgressBarFactory(ILayoutPagerPageOverlayFactory fac) {
        // Static, so it applies to every reader view through LayoutPagerPage.
        LayoutPagerPage.setOverlayFactory(fac);
    }

    /**
     * Non-animated by default.
     */
    public int[] goToLocation(ReaderLocation location) {
        return goToLocation(location, false);
    }

    /**
     * Returns {article, page, page count} for the move started, or null when the target cannot be
     * resolved. A section list, when present, first maps the location back. Anchor, page, scene
     * and element locations each start their own navigation.
     */
    public int[] goToLocation(ReaderLocation location, boolean withAnimation) {
        int articleIndex;
        int pageIndex;
        int[] result;
        int count = 0;

        if (getAVEDocument().getSectionList() != null) {
            // remaping the reader location to original one
            location = getAVEDocument().getSectionList().mapGoToLocation(location);
        }

        if (location instanceof AnchorLocation) {
            AnchorLocation anchorLoc = (AnchorLocation) location;
            AVEDocument document = getAVEDocument();
            Anchor anchorTarget;

            anchorTarget = document.getAnchor(anchorLoc.getAnchorName());
            if (anchorTarget != null) {
                this.goToAnchor(anchorLoc.getAnchorName(), withAnimation);

                articleIndex = anchorTarget.getArticleIndex();
                pageIndex = anchorTarget.getPageIndexInArticle();
                count = document.getArticle(articleIndex).getNbrTotalPages();
                result = new int[] { articleIndex, pageIndex, count };
            } else {
                result = null;
            }
        } else if (location instanceof PagePositionLocation) {
            PagePositionLocation page = (PagePositionLocation) location;
            AVEDocument document = getAVEDocument();

            articleIndex = page.getNumSection();
            pageIndex = page.getNumPage();

            // An article index past the end falls back to 0: with five articles, section 7 goes to
            // article 0.
            if (articleIndex >= getAVEDocument().getArticles().size()) {
                articleIndex = 0;
            }

            count = document.getArticle(articleIndex).getNbrTotalPages();
            // The location's spread is the page in the article and its page number the page within
            // the spread; the returned middle value is that page within the spread.
            goToPageInSpreadInArticle(articleIndex, page.getNumSpread(), pageIndex, null, withAnimation);
            result = new int[] { articleIndex, pageIndex, count };
        } else if (location instanceof SceneLocation) {
            SceneLocation sceneLocation = (SceneLocation) location;
            final Spread spr = getAVEDocument().getScenes().get(sceneLocation.getSceneId());
            if (spr != null) {
                goToScene(sceneLocation.getSceneId(), withAnimation, withAnimation);

                AVEDocument document = getAVEDocument();
                articleIndex = spr.getArticleIndex();
                pageIndex = spr.getIndexInArticle();

                count = document.getArticle(articleIndex).getNbrTotalPages();
                result = new int[] { articleIndex, pageIndex, count };
            } else {
                result = null;
            }
        } else if (location instanceof ElementLocation) {
            ElementLocation loc = (ElementLocation) location;

            final String sceneId = getAVEDocument().getSceneIdOfLayoutElement(loc.getElementID());
            final Spread spr = getAVEDocument().getScenes().get(sceneId);

            // Elements not in a scene fall back to their recorded article and page; this branch
            // returns a count of 0.
            Point indexInMag = getAVEDocument().getLayoutElementByPage().get(loc.getElementID());
            if (spr != null) {
                goToScene(sceneId, withAnimation, withAnimation);
                AVEDocument document = getAVEDocument();

                articleIndex = spr.getArticleIndex();
                pageIndex = spr.getIndexInArticle();

                count = document.getArticle(articleIndex).getNbrTotalPages();
                result = new int[] { articleIndex, pageIndex, count };
            } else if (indexInMag != null) {

                this.goToElement(loc.getElementID(), withAnimation);
                articleIndex = indexInMag.x;
                pageIndex = indexInMag.y;

                result = new int[] { articleIndex, pageIndex, count };
            } else {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Elements with a recorded page use goToPageInArticle's default scroll animation; others go to
     * their scene without zoom.
     */
    public void goToElement(String elementID, boolean withAnimation) {
        final AVEDocument document = getAVEDocument();

        Point pageIndex = document.getLayoutElementByPage().get(elementID);
        if (pageIndex != null) {
            goToPageInArticle(pageIndex.x, pageIndex.y);
        } else {
            final String sceneId = getAVEDocument().getSceneIdOfLayoutElement(elementID);
            this.goToScene(sceneId, false, withAnimation);
        }
    }

    public void setPreviewsResolution(final Point resolution) {

    }

    /**
     * Delegates to the hard lock.
     */
    @Override
    public void onOrientationLocked() {
        overideLockCurrentOrientation();
    }

    @Override
    public void onOrientationUnlocked() {
        // Clears the hard lock before unlocking, since unlockCurrentOrientation does nothing while
        // it is set.
        _isLocked = false;
        unlockCurrentOrientation();
    }

    /**
     * Places an ImageView copy of the bitmap over src and scales and moves it to dst in time ms,
     * holding the end state. Touches and orientation changes are blocked meanwhile. When it ends,
     * cb runs; fadeOutTimer ms later the copy is removed, the event well reactivated, and any hard
     * orientation lock cleared. Nothing happens unless the parent is a ViewGroup.
     */
    public void animateBitmap(final Bitmap bmp, Rect src, final Rect dst, final int time, final int fadeOutTimer, final Runnable cb) {
        if (getParent() instanceof ViewGroup) {
            lockCurrentOrientation();
            lockCurrentOrientation();
            final float transX = dst.left - src.left;
            final float transY = dst.top - src.top;
            // ScaleAnimation without a pivot scales from the view's top-left corner, so the
            // translation alone moves that corner. A 100x100 src at (10,20) to a 200x300 dst at
            // (0,0) scales by 2 and 3 and translates by -10 and -20.
            float scaleX = (float) dst.width() / (float) src.width();
            float scaleY = (float) dst.height() / (float) src.height();
            final ImageView preview = new ImageView(getContext());
            preview.setScaleType(ImageView.ScaleType.FIT_XY);
            // Margins place the copy at src's corner within this view's FrameLayout.
            preview.setLayoutParams(new FrameLayout.LayoutParams(src.width(), src.height()));
            ((FrameLayout.LayoutParams) preview.getLayoutParams()).setMargins(src.left, src.top, 0, 0);
            preview.setImageBitmap(bmp);
            preview.bringToFront();
            addView(preview);

            ScaleAnimation scaleIn = new ScaleAnimation(1f, scaleX, 1f, scaleY);
            scaleIn.setDuration(time);
            scaleIn.setInterpolator(new LinearInterpolator());
            TranslateAnimation transIn = new TranslateAnimation(0f, transX, 0f, transY);
            transIn.setDuration(time);
            transIn.setInterpolator(new LinearInterpolator());

            final AnimationSet setIn = new AnimationSet(true);
            setIn.addAnimation(scaleIn);
            setIn.addAnimation(transIn);
            setIn.setFillAfter(true);
            setIn.setFillEnabled(true);

            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The check ensures only the combined set's end triggers the callback.
                    if (animation == setIn) {
                        cb.run();
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                preview.clearAnimation();

                                removeView(preview);

                                EventWellLayout.getInstance(getContext()).activate();
                                _isLocked = false;
                                unlockCurrentOrientation();
                                _isLocked = false;
                                unlockCurrentOrientation();
                            }
                        }, fadeOutTimer);

                    }
                }
            };
            setIn.setAnimationListener(listener);
            preview.startAnimation(setIn);

            // Deactivated after the animation starts; the delayed runnable above reactivates it.
            EventWellLayout.getInstance(getContext()).desactivate();
        }
    }

    /**
     * Renders the element into a bitmap from BitmapBin, hides the element, zooms the copy to the
     * largest size fitting the display, then starts the activity. A finished listener animates
     * back and shows the element again. An out-of-memory error while rendering is logged and
     * nothing else happens.
     */
    public void animateToFullscreen(LayoutElement<?> layoutElement, Intent intent, int maxCacheSize, int time) {
        if (getParent() instanceof ViewGroup) {
            final LayoutElement<?> ref = layoutElement;
            Bitmap sBmp = null;
            try {
                sBmp = layoutElement.getSelfBitmap(BitmapBin.getInstance().claim(ref.getWidth(), ref.getHeight(), Bitmap.Config.ARGB_8888), maxCacheSize);
            } catch (OutOfMemoryError e) {
                Log.e("ReaderView", "Error with animateToFullscreen.");
                e.printStackTrace();
            }
            if (sBmp != null) {
                final Bitmap finalBmp = sBmp;


                final float scaleX = (float) getContext().getResources().getDisplayMetrics().widthPixels / (float) ref.getWidth();
                final float scaleY = (float) getContext().getResources().getDisplayMetrics().heightPixels / (float) ref.getHeight();

                final int[] offset = new int[2];
                ref.getLocationOnScreen(offset);

                // hide the real position
                ref.setVisibility(View.GONE);

                final Rect src = new Rect(offset[0], offset[1], offset[0] + layoutElement.getWidth(), offset[1] + layoutElement.getHeight());
                final Rect reader = new Rect(0, 0, getWidth(), getHeight());
                final Rect dst = new Rect();
                // Uses the smaller of the two display-to-element ratios so the copy fits: a
                // 400x300 element on a 1200x1600 display scales by 3, giving a 1200x900 rectangle
                // centred in the reader.
                Gravity.apply(Gravity.CENTER, (int) Math.floor(ref.getWidth() * (scaleX < scaleY ? scaleX : scaleY)), (int) Math.floor(ref.getHeight() * (scaleX < scaleY ? scaleX : scaleY)), reader, dst);

                // The activity starts when the zoom ends; the overlay stays 750 ms more, covering
                // the switch.
                animateBitmap(sBmp, src, dst, time, 750, new Runnable() {
                    @Override
                    public void run() {
                        getContext().startActivity(intent);
                    }
                });

                // Registered before the activity runs. It restores the element's state,
                // unregisters itself, renders the element again into the same bitmap, and animates
                // back from dst to src with no delay before removing the copy.
                FullscreenLEActivity.FullscreenLEActivityFinishedListener l = new FullscreenLEActivity.FullscreenLEActivityFinishedListener() {
                    @Override
                    public void onFullscreenActivityFinished(LayoutElementState state) {
                        if (state != null)
                            ref.restoreInstanceState(state);
                        DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, this);

                        animateBitmap(ref.getSelfBitmap(finalBmp, maxCacheSize), dst, src, time, 0, new Runnable() {
                            @Override
                            public void run() {
                                ref.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, l);
            }
        }
    }

    /**
     * Packs the element's description with its saved state into the generic fullscreen activity
     * intent, without the system transition, and zooms with a 512 cache limit over 250 ms.
     */
    public void animateToFullscreen(LayoutElement<?> layoutElement) {
        // instantiate the generic fullscreen activity intent
        final Intent genericFullscreen = new Intent(getContext(), FullscreenLEActivity.class);
        // put extra data for LE
        genericFullscreen.putExtra("leDescription", layoutElement.getLayoutElementDescription());
        genericFullscreen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Save the state of the current L.E. and inject it into the L.E. description
        layoutElement.getLayoutElementDescription().injectState(layoutElement.saveInstanceState());

        animateToFullscreen(layoutElement, genericFullscreen, 512, 250);
    }

    /**
     * Tells every registered OnLEFullscreenListener that a fullscreen session is starting.
     */
    private void dispatchFullscreenToReader() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEFullscreenListener>(OnLEFullscreenListener.class) {

            @Override
            public void dispatch(OnLEFullscreenListener listener) {
                listener.onLEStartFullscreen();
            }
        });
    }

    /**
     * Listeners are told before the zoom animation begins.
     */
    @Override
    public void onFullscreenActivityRequest(LayoutElement<?> layoutElement, Intent intent, int maxCacheSize, int time) {
        dispatchFullscreenToReader();
        animateToFullscreen(layoutElement, intent, maxCacheSize, time);
    }

    @Override
    public void onFullscreenActivityRequest(LayoutElement<?> layoutElement) {
        dispatchFullscreenToReader();
        animateToFullscreen(layoutElement);
    }

    /**
     * Moves a slice's bitmap from src onto the element with id destID in the current container: a
     * 1000 ms animation, with the copy left 1000 ms after. The callback runs first; an image
     * element then shows the moved bitmap.
     */
    @Override
    public void onTranslationRequest(Rect src, final String destID, final Bitmap toTranslate, final Runnable callback) {
        // find the LE
        final LayoutElement<?> elmnt = ReaderViewUtils.findLayoutElementByID(destID, getCurrentLayoutContainer().getLayoutElements());
        // Prepare dst rect
        int[] pos = new int[2];
        elmnt.getLocationOnScreen(pos);
        final Rect dst = new Rect(pos[0], pos[1], elmnt.getWidth() + pos[0], elmnt.getHeight() + pos[1]);
        animateBitmap(toTranslate, src, dst, 1000, 1000, new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.run();
                if (elmnt instanceof LEImage) {
                    LEImage imageLE = (LEImage) elmnt;
                    imageLE.setImageBitmap(toTranslate);
                }
            }
        });
    }

    public void startClippingActivity() {
        startClippingActivity(null);
    }

    /**
     * A null rect opens the clipping tool without a preset selection; its result comes back
     * through onActivityResult.
     */
    public void startClippingActivity(Rect selectionRect) {
        ClippingToolActivity.start(getContext(), this, selectionRect);
    }

    /**
     * A page change inside a spread updates only the page part of the probable location before
     * dispatching it.
     */
    @Override
    public void onPagePositionLocationSpreadEvent(LayoutContainer sender, int indexInSpread) {
        _currentProbableLocation.setNumPage(indexInSpread);
        dispatchOnPageVisible(_currentProbableLocation);
    }

    /**
     * Announces the selection to global listeners and records article and page. In landscape on a
     * spread, every page of the spread is dispatched as visible, page 0 then page 1 for a two-page
     * spread. The page is then reset to the container's current page without another dispatch.
     */
    @Override
    protected void performPageSelected(final int articleIndex, final int pageIndex, boolean isChangedByGesture, final NavigationDirection direction) {
        super.performPageSelected(articleIndex, pageIndex, isChangedByGesture, direction);

        _readerGlobalListeners.performGoToPageInArticle(getCurrentLayoutContainer(), articleIndex, pageIndex);

        _currentProbableLocation.setNumSection(articleIndex);
        _currentProbableLocation.setNumSpread(pageIndex);

        Page currPage = getCurrentLayoutContainer().getPageModel();
        boolean isSpread = currPage instanceof Spread;

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && isSpread) {
            int spreadPagesCount = ((Spread) currPage).getPages().size();
            for (int i = 0; i < spreadPagesCount; i++) {
                _currentProbableLocation.setNumPage(i);
                dispatchOnPageVisible(_currentProbableLocation);
            }
            _currentProbableLocation.setNumPage(getCurrentLayoutContainer().getCurrentPageIndexInSpread());
        } else {
            _currentProbableLocation.setNumPage(getCurrentLayoutContainer().getCurrentPageIndexInSpread());
            dispatchOnPageVisible(_currentProbableLocation);
        }
    }

    /**
     * Skips a location equal to the last one sent. A clone is stored because the caller keeps
     * mutating the same object.
     */
    void dispatchOnPageVisible(final PagePositionLocation location) {
        if (!location.equals(_lastDispatchedVisibleLoction)) {
            _lastDispatchedVisibleLoction = location.clone();
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener>(OnPageVisibleListener.class) {

                @Override
                public void dispatch(OnPageVisibleListener listener) {
                    listener.onPageVisible(location, getAVEDocument());
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Reference of the last page for which an animation-end notification was sent.
     */
    private String _lastCurrentPage = "";

    /**
     * Container animations that end on the same page reference are not reported again.
     */
    @Override
    public void onAnimationEnded(LayoutContainer container) {
        if (!_lastCurrentPage.equals(getCurrentPageReference())) {
            _lastCurrentPage = getCurrentPageReference();
            _readerGlobalListeners.performLayoutContainerAnimationEnded(container);
        }
    }

    /**
     * Tracks one PagerAnimationFrame. Its start deactivates the event well. Its end, posted to the
     * handler, marks it ended, removes the frame, clears the shared field if it still points here,
     * runs a deferred page load, and reactivates the event well.
     */
    private class AnimFrameListener implements Animation.AnimationListener {
        public boolean _isEnded = false;
        public boolean _performPageLoad = false;
        /**
         * The frame view this listener removes when its animation ends.
         */
        public PagerAnimationFrame _animFrameView;

        public AnimFrameListener(PagerAnimationFrame animFrame) {
            _animFrameView = animFrame;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            EventWellLayout.getInstance(_context).desactivate();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted so the removal and follow-up run after the animation callback returns.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _isEnded = true;
                    removeView(_animFrameView);
                    // A newer frame may already have replaced the shared reference; only this
                    // listener's own reference is cleared.
                    if (_animFrameListener == AnimFrameListener.this)
                        _animFrameListener = null;
                    // Set by onFinishedLELoading when the page loaded while the frame still
                    // covered the screen.
                    if (_performPageLoad)
                        performOnPageLoad(getCurrentLayoutContainer());
                    EventWellLayout.getInstance(_context).activate();
                }
            });
        }
    }

    static {
        // The native library is loaded when the class is initialized, before any reader view is
        // built.
        System.loadLibrary("fpdfembedsdk");
        // The low-performance flag is set from the device model string.
        ReaderEngineConstants.LOW_PERF = Build.MODEL.contains("arc 7HD");
    }
}
