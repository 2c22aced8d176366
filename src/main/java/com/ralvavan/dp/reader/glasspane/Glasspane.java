package com.ralvavan.dp.reader.glasspane;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;

import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.Pixels;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Glasspane can embed any number of {@link GlasspaneBar}; {@link #defaultBars} lists the
 * default bar classes.
 *
 * Bars can be split into "groups", to organize relations of mutual exclusion and display tricks.
 */
@SuppressLint("ViewConstructor")
public class Glasspane extends GlasspaneEffects implements OnGlasspaneChangeRequest, ReflowButtonMenuBar.BarManager {
    public static final String LOG_TAG = "Glasspane";

    /**
     * Minimum visible width in dips when a side panel is visible
     */
    public static final int MIN_SLIDING_PANEL_SIZE = 320;

    /**
     * Loaded by name through reflection, so each class needs a public constructor taking a single
     * Glasspane.
     */
    public static String[] defaultBars = {
            "com.ralvavan.dp.reader.glasspane.ToolbarBar",
            "com.ralvavan.dp.reader.glasspane.AnnotationBar",
            "com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserBar",
            "com.ralvavan.dp.reader.glasspane.OldReadingMotionDetectorBar",
            "com.ralvavan.dp.reader.glasspane.OldReadingMotionNavBar",
            "com.ralvavan.dp.reader.glasspane.SettingsBar",
            "com.ralvavan.dp.reader.glasspane.HelpBar",
            "com.ralvavan.dp.reader.glasspane.TocBar"
    };

    protected List<GlasspaneBar> _currentBars = new ArrayList<>();
    /**
     * -1 means no group. _tempGroupID holds the group to switch to once a fade-out finishes.
     */
    protected int _currentGroupID = -1,
            _desiredGroupID = -1,
            _tempGroupID = -1;

    /**
     * Class for managing the various bars projected onto the player.
     * A bar can organize multiple GUI features, and for that matter,
     * use multiple classes to create its full data.
     *
     */
    public abstract static class GlasspaneBar {

        protected Glasspane _associatedGlasspane;
        protected int _featureCode, _groupCode;

        public GlasspaneBar(Glasspane parent, int feature, int group) {
            _associatedGlasspane = parent;
            _featureCode = feature;
            _groupCode = group;
        }

        public GlasspaneBar(Glasspane parent) {
            // no feature, full screen group
            this(parent, 0, 0);
        }

        public Glasspane getGlasspane() {
            return _associatedGlasspane;
        }

        public abstract View initView(Context context, String issueID, AVEDocument doc, ReaderView reader);

        public abstract View getView();

        /**
         * Callback for the Glasspane's over-arching fade-in animation.
         */
        public void onFadeIn(boolean dispatchNext) {
        }

        /**
         * Callback for the Glasspane's over-arching fade-out animation.
         */
        public void onFadeOut(boolean dispatchNext) {
        }

        /**
         * Callback for dispatching an update to the bars about the current reading position.
         */
        public void onNewDocumentPosition(int articleIdx, int pageIdx) {
        }

        /**
         * Callback for dispatching an update to the bars about the fading in/out
         * of a feature. A feature of -1 targets every bar that has a feature.
         */
        public void onFeatureRequest(int feature, boolean visible, boolean animate, Object data) {
            // A feature code of 0 means the bar has no feature, so it never reacts, even to the -1
            // broadcast.
            if (_featureCode != 0 && (_featureCode == feature || feature == -1))
                setFeatureState(visible, animate, data);
        }

        /**
         * Callback asking for a bar to react to its feature being shown or hidden.
         */
        public void setFeatureState(boolean state, boolean animate, Object params) {
        }

        /**
         * Callback asking for the feature bar's state, used to reverse the current state.
         */
        public boolean getBarState() {
            // Defaults to shown, so toggling a bar that does not override this always hides it.
            return true;
        }

        /**
         * Clean up the bar's resources.
         */
        public void cleanUp() {
        }

    }

    /**
     * Special bar controlling the main toolbar, and transferring data between the Glasspane and its parent activity.
     */
    public abstract static class ToolbarController extends GlasspaneBar {

        public ToolbarController(Glasspane parent) {
            // menu bar feature, full screen group
            super(parent, 1, 0);
        }

        public Toolbar getToolbar() {
            return null;
        }

        public boolean onActivityPrepareOptionsMenu(Menu menu) {
            return false;
        }

        public boolean onActivityOptionsItemSelected(MenuItem item) {
            return false;
        }

    }

    SparseArray<GlasspaneBar> getBarByFeatureID_cache = new SparseArray<>();

    public BrowseBarDescription _browseBarDescription;
    public MenuBarDescription _menuBarDescription;

    private Drawable _contentBackground;
    private int _contentAccent;
    private int _contentVibrant;

    /**
     * Minimum visible width in pixels when a side panel is visible
     */
    private int _minSlidingPanelSizePx;

    public Glasspane(Context context, String issueID, final AVEDocument doc, final ReaderView readerView, String[] barsToInit) {
        super(context);

        // Both descriptions are read without null checks here and below; the document must provide
        // a menu bar and a browse bar.
        _browseBarDescription = doc.getBestLayout(context).getBrowseBar();
        _menuBarDescription = doc.getMenuBar();

        ArgbEvaluator evaluator = new ArgbEvaluator();
        // content accent color, halfway between the menu bar and browse bar backgrounds.
        _contentAccent = (int) evaluator.evaluate(0.5f, _menuBarDescription.getBackgroundColor(), _browseBarDescription.getBackgroundColor());
        // Derived once at construction; later changes to the descriptions do not update these
        // colors.
        _contentVibrant = AQColorUtils.getVibrantColorFromBackground(_contentAccent);

        // Converted once, so getMinSlidingPanelSize returns pixels for the density in effect at
        // construction.
        _minSlidingPanelSizePx = Pixels.convertDipsToPixels(MIN_SLIDING_PANEL_SIZE);

        int accentNoAlpha = _contentAccent & 0x00FFFFFF;

        // A translucent bar uses its color with alpha 0x6C in place of its background color.
        int altToolbarBgColor = !_menuBarDescription.isTranslucent() ? _menuBarDescription.getBackgroundColor() : (_menuBarDescription.getColor() & 0x00FFFFFF) | 0x6C000000;
        int altBrowseBgColor = !_browseBarDescription.isTranslucent() ? _browseBarDescription.getBackgroundColor() : (_browseBarDescription.getColor() & 0x00FFFFFF) | 0x6C000000;
        int toolbarStart;
        int toolbarEnd;
        // menu bar at the top and browse bar at the bottom
        boolean topDiffTopDown = _menuBarDescription.getPosition() == 1 && _browseBarDescription.getPosition() == 0;
        // The first gradient stop is drawn at the top, so the color of whichever bar sits at the
        // top comes first.
        if (topDiffTopDown) {
            toolbarStart = altToolbarBgColor;
            toolbarEnd = altBrowseBgColor;
        } else {
            toolbarStart = altBrowseBgColor;
            toolbarEnd = altToolbarBgColor;
        }

        // When both bars are translucent, the middle stop keeps the accent RGB with alpha 0x9C;
        // otherwise it uses the accent as computed.
        int toolbarAccent = _menuBarDescription.isTranslucent() && _browseBarDescription.isTranslucent() ?
                accentNoAlpha | 0x9C000000 : _contentAccent;

        _contentBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{toolbarStart, toolbarAccent, toolbarEnd});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // sys bar
            int sysBar = AQColorUtils.isOpaque(toolbarStart) ? AQColorUtils.scaleLuminosity(toolbarStart, 0.8f) : (toolbarStart & 0x00FFFFFF) | 0xD8000000;
            int navBar = AQColorUtils.isOpaque(toolbarEnd) ? AQColorUtils.scaleLuminosity(toolbarEnd, 0.8f) : (toolbarEnd & 0x00FFFFFF) | 0xD8000000;
            ((Activity) getContext()).getWindow().setStatusBarColor(sysBar);
            ((Activity) getContext()).getWindow().setNavigationBarColor(navBar);
        }

        for (String barClassName : barsToInit) {
            // A bar whose loading or initView fails is logged and skipped, so it never joins
            // _currentBars or the layout.
            try {
                Class barClass = Class.forName(barClassName);
                Constructor constructor = barClass.getConstructor(Glasspane.class);
                GlasspaneBar bar = (GlasspaneBar) constructor.newInstance(this);
                View result = bar.initView(context, issueID, doc, readerView);

                _currentBars.add(bar);
                addConfiguredView(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, this);

        // group 20 when a side toolbar is described, full screen group 0 otherwise
        setCurrentGroup(doc.getSideToolbarDescription() != null ? 20 : 0);
        onBarsReady();
    }

    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    public Drawable getContentPanelBackground() {
        return _contentBackground;
    }

    @ColorInt
    public int getContentVibrantColor() {
        return _contentVibrant;
    }

    @ColorInt
    public int getContentAccentColor() {
        return _contentAccent;
    }

    /**
     * @see GlasspaneBar#onFadeIn(boolean)
     */
    @Override
    public void dispatchFadeIn(boolean dispatchNext) {
        super.dispatchFadeIn(dispatchNext);
        for (GlasspaneBar bar : _currentBars) {
            bar.onFadeIn(dispatchNext);
        }

        // System bars are shown again only for the full screen group 0; any other group keeps
        // immersive mode.
        if (_currentGroupID == 0)
            requestSystemUIVisibility(true);
    }

    /**
     * @see GlasspaneBar#onFadeOut(boolean)
     */
    @Override
    public void dispatchFadeOut(boolean dispatchNext) {
        super.dispatchFadeOut(dispatchNext);
        for (GlasspaneBar bar : _currentBars) {
            bar.onFadeOut(dispatchNext);
        }

        requestSystemUIVisibility(false);
    }

    /**
     * Dispatches the current reading position to every bar.
     */
    public void dispatchNewDocumentPosition(int articleIndex, int pageIndex) {
        for (GlasspaneBar bar : _currentBars) {
            bar.onNewDocumentPosition(articleIndex, pageIndex);
        }
    }

    /**
     * @see GlasspaneBar#onFeatureRequest(int, boolean, boolean, Object)
     */
    public void dispatchFeatureRequest(int featureID, boolean visible, boolean animate, Object params) {
        for (GlasspaneBar bar : _currentBars) {
            bar.onFeatureRequest(featureID, visible, animate, params);
        }
    }

    public void dispatchCleanUp() {
        for (GlasspaneBar bar : _currentBars) {
            bar.cleanUp();
        }
    }

    /**
     * Hide all features.
     */
    public void hideAllFeatures() {
        dispatchFeatureRequest(-1, false, true, null);
    }

    @Override
    public void requestFeatureVisibility(int feature, boolean visible, boolean smooth, Object data) {
        dispatchFeatureRequest(feature, visible, smooth, data);
    }

    @Override
    public void requestToggleFeatureWithAnimation(int featureCode, Object data) {
        // The state is read before hideAllFeatures, which would otherwise change it.
        boolean fadeState = !getFeatureBarState(featureCode);
        hideAllFeatures();
        dispatchFeatureRequest(featureCode, fadeState, true, data);
    }

    public void requestDesiredGroup(int group) {
        setDesiredGroup(group);
    }

    private boolean getFeatureBarState(int feature) {
        for (GlasspaneBar bar : _currentBars) {
            if (bar._featureCode == feature) {
                return bar.getBarState();
            }
        }
        // An unknown feature counts as shown, so toggling it requests hiding.
        return true;
    }

    /**
     * Toggle the glasspane visibility while keeping a set desired group. If none was desired, the group will be set to 0 (full screen).
     */
    @Override
    public void toggleVisibilityWithAnimation() {
        // With a desired group set, toggling switches between that group and full screen instead
        // of fading the whole glasspane.
        if (_desiredGroupID == -1)
            super.toggleVisibilityWithAnimation();
        else startGroupAnimation(_currentGroupID == _desiredGroupID ? 0 : _desiredGroupID);
    }

    /**
     * Set a desired display group beyond the regular full screen one. Call again with the full screen
     * group (0) to reset the desired group.
     */
    public void setDesiredGroup(int group) {
        if (_desiredGroupID != group) {
            // Group 0 is stored as -1 (no desired group); startGroupAnimation(-1) then falls back
            // to group 0 in setCurrentGroup.
            _desiredGroupID = group == 0 ? -1 : group;

            startGroupAnimation(_desiredGroupID);

            if (group != 0)
                requestSystemUIVisibility(false);
        }
    }

    private void startGroupAnimation(int desiredGroup) {
        // While visible, the group cannot change mid-display: fade out first, and onAnimationEnd
        // applies _tempGroupID and fades back in. While hidden, switch at once and fade in.
        if (getVisibility() == View.VISIBLE) {
            _tempGroupID = desiredGroup;
            setVisibilityWithAnimation(false);
        } else {
            setCurrentGroup(desiredGroup);
            setVisibilityWithAnimation(true);
            refitWindows();
        }
    }

    /**
     * Change the display status of all bars at once.
     */
    private void setCurrentGroup(int group) {
        // -1 means no group and is shown as full screen group 0.
        if (group == -1)
            group = 0;

        // Does nothing when the group is unchanged, which avoids a relayout.
        if (_currentGroupID != group) {
            _currentGroupID = group;
            for (GlasspaneBar bar : _currentBars) {
                // Every bar must already have a view, or this throws NullPointerException.
                bar.getView().setVisibility(bar._groupCode == group ? VISIBLE : GONE);
            }
            requestLayout(); // calls onMeasure again
        }
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        super.onAnimationEnd(anim);

        if (anim == _fadeOut) {
            // With no pending group, the glasspane falls back to full screen and stays hidden. A
            // pending group is applied and faded back in, then cleared.
            if (_tempGroupID == -1 && _currentGroupID != 0) {
                // Only reset state to full screen in case our desired group is different than full screen.
                setCurrentGroup(0);
            } else {
                setCurrentGroup(_tempGroupID);

                if (_tempGroupID != -1 && getVisibility() != VISIBLE) {
                    setVisibilityWithAnimation(true);
                }

                _tempGroupID = -1;
            }
        }

        // Padding depends on the current group, so insets are requested again after every
        // animation.
        refitWindows();
    }

    // Interaction handling

    public GlasspaneBar getBarByFeatureID(int featureID) {
        // Only found bars are cached; a missing feature is searched for again on every call.
        int found = getBarByFeatureID_cache.indexOfKey(featureID);
        if (found >= 0) {
            return getBarByFeatureID_cache.valueAt(found);
        }

        for (GlasspaneBar bar : _currentBars)
            if (bar._featureCode == featureID) {
                getBarByFeatureID_cache.append(featureID, bar);
                return bar;
            }
        return null;
    }

    public MenuBarDescription getMenuBarDescription() {
        return _menuBarDescription;
    }

    @Override
    public int getMenuBarHeight() {
        // Requires a bar with feature 1, or this throws NullPointerException.
        return getBarByFeatureID(1).getView().getHeight();
    }

    public ToolbarController getToolbarController() {
        GlasspaneBar barByFeatureID = getBarByFeatureID(1);
        // Returns null when feature 1 is missing or its bar is not a ToolbarController.
        if (barByFeatureID instanceof ToolbarController)
            barByFeatureID = (ToolbarController) barByFeatureID;
        else barByFeatureID = null;
        return (ToolbarController) barByFeatureID;
    }

    public Toolbar getSupportToolbar() {
        ToolbarController toolbarController = getToolbarController();
        return toolbarController != null ? toolbarController.getToolbar() : null;
    }

    @Override
    public void setReaderUIVisibility(boolean readerUIVisible) {
        // With a desired group set, the argument is ignored and the group toggles as in
        // toggleVisibilityWithAnimation.
        if (_desiredGroupID != -1) {
            startGroupAnimation(_currentGroupID != _desiredGroupID ? _desiredGroupID : 0);
        } else if (readerUIVisible != (getVisibility() == VISIBLE)) {
            setVisibilityWithAnimation(readerUIVisible);
        }
    }

    public void requestSystemUIVisibility(boolean readerUIVisible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = ((Activity) getContext()).getWindow().getDecorView();

            // Hidden reader UI gives immersive full screen with the navigation bar hidden. Visible
            // reader UI keeps only the layout flags, so content stays laid out behind the system
            // bars and does not jump.
            int flags = !readerUIVisible ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            decorView.setSystemUiVisibility(flags);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // On API levels above 19, only group 0 is padded by the system insets; other groups draw
        // edge to edge. The insets are consumed in both cases.
        if (Build.VERSION.SDK_INT > 19) {
            if (_currentGroupID == 0)
                setPadding(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
            else setPadding(0, 0, 0, 0);
            insets = insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        super.fitSystemWindows(insets);

        // API 19 uses the older fitSystemWindows path. Returning true marks the insets as handled
        // on every level.
        if (Build.VERSION.SDK_INT == 19) {
            setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }

        return true;
    }

    private void refitWindows() {
        // Picks the inset request that matches the path used above: requestApplyInsets above 19,
        // requestFitSystemWindows on 19, nothing below.
        if (Build.VERSION.SDK_INT > 19) {
            requestApplyInsets();
        } else if (Build.VERSION.SDK_INT == 19) {
            requestFitSystemWindows();
        }
    }

    public int getMinSlidingPanelSize() {
        return _minSlidingPanelSizePx;
    }
}
