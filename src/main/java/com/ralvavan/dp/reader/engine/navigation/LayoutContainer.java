/*
 * Holds one page model and moves it through a life-cycle. updateModel resets the container, and
 * preload decodes a downsampled preview and picks the spread page to show. load creates and loads
 * the layout elements, posted to the handler unless asked to run immediately, and notifies
 * listeners. start starts the elements once they are loaded, and unload or destroy tears them
 * down. All positioning goes through applyTransform, which clamps the scale between the fit scale
 * and the zoom maximum and keeps the content centred or covering the view. The animation manager
 * and the mask read and write the same scale and translation.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one page or spread: its preview, then its layout elements, laid out at the scale that fits
 * the page in the view. Zoom and pan move the content; in portrait a spread shows one of its pages
 * at a time. Loading events are given to the local listeners and dispatched through
 * DispatchListenersManager.
 */
public class LayoutContainer extends FrameLayout {

    /**
     * onFinishedLECreated fires once every element is added to the content, before any is
     * preloaded. onFinishedLELoading fires after all have loaded, with the state already Loaded.
     */
    public interface OnLoadingListener {
        void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);
    }

    public interface OnAnimationEndedListener {
        void onAnimationEnded(LayoutContainer sender);
    }

    /**
     * Asked before the content is panned by a gesture.
     */
    public interface OnLayoutContainerScrollPermit {
        /**
         * Returning false blocks the pan, and panBy then reports no movement.
         */
        boolean isScrollPermitted(LayoutContainer sender, float distanceX, float distanceY);
    }

    /**
     * This is a multiplier over the fit scale, not an absolute scale. It is used unless the reader
     * settings give a zoom maximum above 1.
     */
    private static final float DEFAULT_ZOOM_MAX = 3f;

    /**
     * The page can also be a Spread. Several methods then treat it as pages placed side by side.
     */
    protected Page _page;
    protected final FrameLayout _content;
    private final ImageView _preview;
    private final MaskView _mask;
    protected final Handler _handler;

    /**
     * Elements are kept in creation order, background elements first. The list is returned live by
     * getLayoutElements.
     */
    private final List<LayoutElement<? extends LayoutElementDescription>> _layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
    /**
     * Only elements whose description has an ID are mapped here. With a duplicate ID, the element
     * created last wins.
     */
    private final HashMap<String, LayoutElement<?>> _children = new HashMap<String, LayoutElement<?>>();
    private final List<OnLoadingListener> _loadingListeners = new ArrayList<OnLoadingListener>();
    private final LayoutContainerAnimManager _animManager;
    private final ReadingMotionDetector _readingMotionDetector;
    private OnLayoutContainerScrollPermit _scrollPermit;

    /**
     * The usual sequence is Unloaded, then Preloaded, then Loading, Loaded and Started, and unload
     * returns to Unloaded. Destroyed is set by destroy, and unload does not overwrite it when
     * there is nothing to tear down.
     */
    private ComponentStateType _state = ComponentStateType.Unloaded;
    /** A start asked while the posted load runs, carried out when it ends. */
    private boolean _startRequested = false;

    /** View bounds given by the parent, or the view size. */
    private Constants.Rect _viewBounds = new Constants.Rect();
    /**
     * Subtracted from the view height in viewHeight, so fitting and centring ignore this strip at
     * the bottom.
     */
    private int _bottomOffset = 0;

    /** Scale of the content laid out by the layout elements. */
    private double _fitScale = 1;
    /** Current scale and translation of the content. */
    private double _scale = 1;
    private float _translationX = 0;
    private float _translationY = 0;

    /**
     * Controls the translation clamp in applyTransform.
     */
    private boolean _limitEnabled = true;
    /**
     * Controls the scale clamp between the fit scale and getZoomMax in computeTransformForZone,
     * applyTransform and zoomBy.
     */
    private boolean _applyLimitScale = true;

    private int _currentPageIndexInSpread = 0;

    public LayoutContainer(Context context) {
        super(context);
        _handler = SafeHandler.getInstance().createHandler();
        _content = new FrameLayout(context);
        // The pivot is at the top-left corner, so after scaling the translation is the page's
        // top-left in view pixels. getBounds and the mask rely on this.
        _content.setPivotX(0);
        _content.setPivotY(0);
        _preview = new ImageView(context);
        _preview.setScaleType(ImageView.ScaleType.FIT_XY);
        // The preview is the first child of the content, so the layout elements added later draw
        // above it.
        _content.addView(_preview, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The content starts at 0x0. computeFitScale gives it its real size once the page and the
        // view size are known.
        addView(_content, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        _mask = new MaskView(context);
        _mask.setVisibility(GONE);
        addView(_mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _animManager = new LayoutContainerAnimManager(this);
        _readingMotionDetector = new ReadingMotionDetector(this);
    }

    // *** model ***

    public void updateModel(Page page) {
        // The check compares by identity, so passing the same page object keeps its loaded
        // elements. The preview is cleared so that initPreview decodes the new page's image,
        // because it skips when a drawable is already present.
        if (_page != page) {
            unload(SnapDirectionType.NONE);
            _page = page;
            _currentPageIndexInSpread = 0;
            _preview.setImageDrawable(null);
            computeFitScale(true);
        }
    }

    public Page getPageModel() {
        return _page;
    }

    public Page getPage() {
        return _page;
    }

    public List<LayoutElement<? extends LayoutElementDescription>> getLayoutElements() {
        // This is the live list, not a copy. doLoad and unload change it.
        return _layoutElements;
    }

    public HashMap<String, LayoutElement<?>> getChildrenCollection() {
        return _children;
    }

    public ComponentStateType getComponentStateType() {
        return _state;
    }

    public boolean isLELoaded() {
        return _state == ComponentStateType.Loaded || _state == ComponentStateType.Started;
    }

    public LayoutContainerAnimManager getAnimationsManager() {
        return _animManager;
    }

    public ReadingMotionDetector getReadingMotionDetector() {
        return _readingMotionDetector;
    }

    public void addOnLoadingListener(OnLoadingListener listener) {
        // Duplicate registrations are ignored. destroy clears the whole list.
        if (!_loadingListeners.contains(listener))
            _loadingListeners.add(listener);
    }

    public OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return _scrollPermit;
    }

    public void setOnLayoutContainerScrollPermit(OnLayoutContainerScrollPermit scrollPermit) {
        _scrollPermit = scrollPermit;
    }

    // *** life-cycle ***

    /**
     * Prepares the page: its preview, and the page of the spread to show first.
     */
    public void preload(SnapDirectionType direction) {
        if (_page == null)
            return;
        // RIGHT selects the last page of a spread (two pages give index 1), LEFT selects the first
        // page, and any other direction keeps the index. An empty spread gives 0 because of
        // Math.max.
        if (_page instanceof Spread && direction == SnapDirectionType.RIGHT) {
            _currentPageIndexInSpread = Math.max(0, ((Spread) _page).getPages().size() - 1);
        } else if (direction == SnapDirectionType.LEFT) {
            _currentPageIndexInSpread = 0;
        }
        initPreview(true);
        computeFitScale(true);
        // Only an Unloaded container becomes Preloaded, so preloading again never downgrades a
        // Loading, Loaded or Started one.
        if (_state == ComponentStateType.Unloaded)
            _state = ComponentStateType.Preloaded;
    }

    public void load() {
        load(false);
    }

    /**
     * Creates and loads the layout elements of the page.
     *
     * @param immediately false posts the work, so the preview shows first
     */
    public void load(boolean immediately) {
        // Does nothing with no page, or while loading, loaded or started. From Unloaded or
        // Preloaded it proceeds.
        if (_page == null || _state == ComponentStateType.Loading || isLELoaded())
            return;
        _state = ComponentStateType.Loading;
        if (immediately) {
            doLoad();
        } else {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // The state is rechecked when the posted work runs. An unload in between sets
                    // Unloaded, so the load is dropped. If two posts are pending, the second finds
                    // Loaded and is skipped.
                    if (_state == ComponentStateType.Loading)
                        doLoad();
                }
            });
        }
    }

    private void doLoad() {
        // Background descriptions go first, so their views are added earlier and drawn beneath the
        // layout elements.
        List<LayoutElementDescription> descriptions = new ArrayList<LayoutElementDescription>();
        if (_page.getBackgroundElements() != null)
            descriptions.addAll(_page.getBackgroundElements());
        if (_page.getLayoutElements() != null)
            descriptions.addAll(_page.getLayoutElements());

        for (LayoutElementDescription description : descriptions) {
            LayoutElement<?> le = LayoutElementFactory.getLayoutElement(description, getContext());
            // An element the factory cannot build is skipped and gets no entry in the list or the
            // map.
            if (le == null)
                continue;
            _content.addView(le);
            le.getLayoutContainerParent();
            _layoutElements.add(le);
            if (description.getID() != null)
                _children.put(description.getID(), le);
        }
        // Listeners hear of creation before any element is preloaded or scaled.
        performLECreated();

        EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
        for (LayoutElement<?> le : _layoutElements) {
            // Each element loads separately. A RuntimeException from one is logged and the others
            // still load. The failing element stays in the list, and its event well is still
            // registered.
            try {
                le.preload();
                // Each element gets the current fit scale between preload and onLoad. Later
                // changes reach it through computeFitScale.
                le.setFactorScale(_fitScale);
                le.onLoad();
            } catch (RuntimeException e) {
                Log.e("LayoutContainer", "Cannot load element " + le.getLayoutElementDescription().getID(), e);
            }
            LayoutElementEventWellListener<?> well = le.getEventWellListener();
            if (well != null)
                eventWell.addViewToReceiveEvents(well);
        }
        // The state is set before notifying, so listeners already see isLELoaded() as true.
        _state = ComponentStateType.Loaded;
        performLELoading();
        // A start() called while the load was pending is carried out here.
        if (_startRequested)
            start();
    }

    public void start() {
        // The request is remembered only while loading. A call in any other state clears it, and
        // only Loaded leads to starting the elements.
        _startRequested = _state == ComponentStateType.Loading;
        if (_state == ComponentStateType.Loaded) {
            for (LayoutElement<?> le : _layoutElements) {
                le.onStart();
            }
            _state = ComponentStateType.Started;
        }
    }

    public void unload(SnapDirectionType direction) {
        _startRequested = false;
        // When there is nothing to tear down, the state is still reset unless destroyed. A pending
        // posted load in state Loading is cancelled this way too.
        if (_layoutElements.isEmpty() && !isLELoaded()) {
            if (_state != ComponentStateType.Destroyed)
                _state = ComponentStateType.Unloaded;
            return;
        }
        EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
        for (LayoutElement<?> le : _layoutElements) {
            // Each element's well is unregistered before the element is destroyed. A failed
            // destroy is logged, and the view is removed in every case.
            LayoutElementEventWellListener<?> well = le.getEventWellListener();
            if (well != null)
                eventWell.removeViewToReceiveEvents(well);
            try {
                le.destroy();
            } catch (RuntimeException e) {
                Log.e("LayoutContainer", "Cannot unload element", e);
            }
            _content.removeView(le);
        }
        _layoutElements.clear();
        _children.clear();
        // The mask belongs to the loaded content and is hidden with it.
        removeMask();
        _state = ComponentStateType.Unloaded;
    }

    public void destroy() {
        // Unload runs first, while the state is not yet Destroyed, so the elements are torn down.
        // The final state is then Destroyed.
        unload(SnapDirectionType.NONE);
        _animManager.stop();
        _preview.setImageDrawable(null);
        _loadingListeners.clear();
        _state = ComponentStateType.Destroyed;
    }

    private void performLECreated() {
        // Listeners and elements are copied first, so a listener may change either list during the
        // callbacks without breaking the iteration.
        final List<LayoutElement<? extends LayoutElementDescription>> les = new ArrayList<LayoutElement<? extends LayoutElementDescription>>(_layoutElements);
        for (OnLoadingListener l : new ArrayList<OnLoadingListener>(_loadingListeners))
            l.onFinishedLECreated(this, les);
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLECreated(LayoutContainer.this, les);
            }
        });
    }

    private void performLELoading() {
        final List<LayoutElement<? extends LayoutElementDescription>> les = new ArrayList<LayoutElement<? extends LayoutElementDescription>>(_layoutElements);
        for (OnLoadingListener l : new ArrayList<OnLoadingListener>(_loadingListeners))
            l.onFinishedLELoading(this, les);
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLELoading(LayoutContainer.this, les);
            }
        });
    }

    void performAnimationEnded() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnAnimationEndedListener>(OnAnimationEndedListener.class) {
            @Override
            public void dispatch(OnAnimationEndedListener listener) {
                listener.onAnimationEnded(LayoutContainer.this);
            }
        });
    }

    private void performSpreadPageChanged() {
        // The index is captured when the event is built, so the dispatch reports the page that
        // became current.
        final int index = _currentPageIndexInSpread;
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener.Consolidator>(OnPageVisibleListener.Consolidator.class) {
            @Override
            public void dispatch(OnPageVisibleListener.Consolidator listener) {
                listener.onPagePositionLocationSpreadEvent(LayoutContainer.this, index);
            }
        });
    }

    // *** preview ***

    /**
     * Shows the page preview behind the layout elements.
     */
    public void initPreview(boolean show) {
        // Passing false, or having no page, clears the preview.
        if (!show || _page == null) {
            _preview.setImageDrawable(null);
            return;
        }
        // Decoding is skipped when a preview is already shown or the page has no preview file.
        if (_preview.getDrawable() != null || _page.getPreviewFilePath() == null)
            return;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size. The sample then doubles until the longest
            // side divided by it is at most 2048: a 5000 px side gives 5000, then 2500, then 1250,
            // so the sample is 4.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(_page.getPreviewFilePath(), options);
            int longest = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            while (longest / sample > 2048)
                sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // RGB_565 uses two bytes per pixel with no alpha, which halves the memory of the
            // default config. If decoding fails, the bitmap is null and the preview stays empty.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = BitmapFactory.decodeFile(_page.getPreviewFilePath(), options);
            if (bmp != null)
                _preview.setImageBitmap(bmp);
        } catch (OutOfMemoryError e) {
            Log.e("LayoutContainer", "No memory for the preview of " + _page.getIndex());
        }
    }

    // *** geometry ***

    public void setParentBounds(Constants.Rect bounds) {
        // This stores the bounds without recomputing the fit scale, unlike initBounds.
        _viewBounds = bounds;
    }

    public void initBounds(Constants.Rect bounds) {
        _viewBounds = bounds;
        computeFitScale(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored. A real layout size replaces any bounds given by the parent and
        // refits the content.
        if (w > 0 && h > 0) {
            _viewBounds = new Constants.Rect(0, 0, w, h);
            computeFitScale(true);
        }
    }

    private float viewWidth() {
        // Bounds without a width fall back to the view's own width.
        return _viewBounds.size.width > 0 ? _viewBounds.size.width : getWidth();
    }

    private float viewHeight() {
        float h = _viewBounds.size.height > 0 ? _viewBounds.size.height : getHeight();
        // The floor of 1 keeps the fit ratios positive even when the bottom offset exceeds the
        // height.
        return Math.max(1, h - _bottomOffset);
    }

    /**
     * True when one page of the spread is shown at a time.
     */
    private boolean isSinglePageOfSpread() {
        // A spread with a single page, or any spread in landscape, is shown whole.
        return _page instanceof Spread && ((Spread) _page).getPages().size() > 1 && DeviceUtils.isInPortrait(getContext());
    }

    /**
     * Scale that fits the page (or, in portrait, the current page of the spread) in the view.
     */
    protected double computeScreenFitScale() {
        // Example: a 2000x1400 spread of two 1000x1400 pages in a 1080x1920 portrait view gives
        // pageWidth 1000 and scale min(1.08, 1.371) = 1.08. Shown whole in a 1920x1080 view it
        // gives min(0.96, 0.771) = 0.771. Fill mode uses the width ratio alone. An unusable size
        // returns 1.
        Constants.Size size = _page.getSize();
        float w = viewWidth();
        float h = viewHeight();
        if (size == null || size.width <= 0 || size.height <= 0 || w <= 0)
            return 1;
        float pageWidth = size.width;
        if (isSinglePageOfSpread()) {
            Constants.Rect rel = getRelativePageBoundsInSpread(_currentPageIndexInSpread);
            pageWidth = size.width * rel.size.width;
        }
        if (_page.getReaderSettings() != null && _page.getReaderSettings().getPageDisplay() == Constants.PageDisplay.PageDisplayFill)
            return w / pageWidth;
        return Math.min(w / pageWidth, h / size.height);
    }

    private void computeFitScale(boolean resetPosition) {
        // Nothing happens without a page or a width. onSizeChanged or initBounds calls this again
        // later.
        if (_page == null || viewWidth() <= 0)
            return;
        double fit = computeScreenFitScale();
        boolean fitChanged = fit != _fitScale;
        _fitScale = fit;
        Constants.Size size = _page.getSize();
        if (size != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _content.getLayoutParams();
            // The content frame is sized to the page times the fit scale, rounded up. Elements are
            // rescaled only when the fit scale actually changed.
            params.width = (int) Math.ceil(size.width * _fitScale);
            params.height = (int) Math.ceil(size.height * _fitScale);
            _content.setLayoutParams(params);
        }
        if (fitChanged) {
            for (LayoutElement<?> le : _layoutElements)
                le.setFactorScale(_fitScale);
        }
        // resetPosition recentres on the current page of the spread at zoom 1. goToPage passes
        // false and animates the move itself.
        if (resetPosition) {
            showPageOfSpread(_currentPageIndexInSpread);
        }
    }

    private void showPageOfSpread(int index) {
        // The zone is the whole page unless one page of a spread is shown at a time.
        Constants.Rect zone = isSinglePageOfSpread() ? getRelativePageBoundsInSpread(index) : new Constants.Rect(0, 0, 1, 1);
        float[] target = computeTransformForZone(zone, 1.0);
        applyTransform(target[0], target[1], target[2]);
    }

    /**
     * @return {scale, translationX, translationY} that centre the relative zone with the given
     *         zoom (1 = the zone fits the view)
     */
    float[] computeTransformForZone(Constants.Rect zone, double zoom) {
        // Example: the 2000x1400 spread with zone (0.5, 0, 0.5, 1) in a 1080x1920 view gives scale
        // 1.08. The zone centre lands at 1620 and 756, so the translation is tx = 540 - 1620 =
        // -1080 and ty = 960 - 756 = 204. A zero-size zone keeps the fit scale.
        Constants.Size size = _page.getSize();
        float zoneW = (float) (zone.size.width * size.width);
        float zoneH = (float) (zone.size.height * size.height);
        double scale = _fitScale;
        if (zoneW > 0 && zoneH > 0)
            scale = Math.min(viewWidth() / zoneW, viewHeight() / zoneH) * zoom;
        if (_applyLimitScale)
            scale = Math.max(_fitScale, Math.min(scale, getZoomMax()));
        float cx = (float) ((zone.origin.x + zone.size.width / 2) * size.width * scale);
        float cy = (float) ((zone.origin.y + zone.size.height / 2) * size.height * scale);
        float tx = viewWidth() / 2 - cx;
        float ty = viewHeight() / 2 - cy;
        return new float[] { (float) scale, tx, ty };
    }

    /**
     * Applies a scale and translation to the content, kept inside the limits when enabled.
     */
    void applyTransform(double scale, float tx, float ty) {
        // Does nothing without a page size. Otherwise the scale is clamped, then the translation.
        // The view scale is the ratio to the fit scale because the content is already laid out at
        // that scale: 2.16 over 1.08 sets 2.
        if (_page == null || _page.getSize() == null)
            return;
        if (_applyLimitScale)
            scale = Math.max(_fitScale, Math.min(scale, getZoomMax()));
        _scale = scale;
        float contentW = (float) (_page.getSize().width * scale);
        float contentH = (float) (_page.getSize().height * scale);
        if (_limitEnabled) {
            tx = clamp(tx, contentW, viewWidth());
            ty = clamp(ty, contentH, viewHeight());
        }
        _translationX = tx;
        _translationY = ty;
        float zoom = (float) (_scale / _fitScale);
        _content.setScaleX(zoom);
        _content.setScaleY(zoom);
        _content.setTranslationX(tx);
        _content.setTranslationY(ty);
        onBoundsChanged();
        _mask.invalidate();
    }

    /**
     * Content smaller than the view is centred, larger content must cover the view.
     */
    private static float clamp(float t, float content, float view) {
        // Example: content 2160 wide in a 1080 view allows translations from -1080 to 0. Content
        // 800 wide is always placed at 140.
        if (content <= view)
            return (view - content) / 2;
        return Math.max(view - content, Math.min(0, t));
    }

    /**
     * Called after each change of the content position.
     */
    protected void onBoundsChanged() {
    }

    /**
     * Pans the content.
     *
     * @return true when the content moved
     */
    boolean panBy(float dx, float dy) {
        // A positive dx moves the content left. After clamping, a change under 0.5 px counts as no
        // movement, as at an edge.
        if (_scrollPermit != null && !_scrollPermit.isScrollPermitted(this, dx, dy))
            return false;
        float oldX = _translationX;
        float oldY = _translationY;
        applyTransform(_scale, _translationX - dx, _translationY - dy);
        return Math.abs(oldX - _translationX) > 0.5f || Math.abs(oldY - _translationY) > 0.5f;
    }

    /**
     * True when the content can still move in the direction of a horizontal drag of dx.
     */
    boolean canPanHorizontally(float dx) {
        // Content within 1 px of the view width cannot pan. With content 2160 in a 1080 view, a
        // translation of -1080 refuses dx > 0, and a translation of 0 refuses dx <= 0.
        if (_page == null || _page.getSize() == null)
            return false;
        float contentW = (float) (_page.getSize().width * _scale);
        if (contentW <= viewWidth() + 1)
            return false;
        if (dx > 0)
            return _translationX > viewWidth() - contentW + 0.5f;
        return _translationX < -0.5f;
    }

    /**
     * Zooms around a point of the view.
     */
    void zoomBy(float factor, float focusX, float focusY) {
        // The ratio is taken after clamping, so at the limits the factor has no effect. The focus
        // point stays over the same content point: from scale 1.08 to 2.16 with focus 540 and tx
        // 0, the new tx is 540 - 540 * 2 = -540.
        double newScale = _scale * factor;
        if (_applyLimitScale)
            newScale = Math.max(_fitScale, Math.min(newScale, getZoomMax()));
        double ratio = newScale / _scale;
        float tx = (float) (focusX - (focusX - _translationX) * ratio);
        float ty = (float) (focusY - (focusY - _translationY) * ratio);
        applyTransform(newScale, tx, ty);
    }

    boolean isZoomed() {
        // The 1% margin keeps tiny rounding above the fit scale from counting as zoomed.
        return _scale > _fitScale * 1.01;
    }

    public double getScreenFitScale() {
        return _fitScale;
    }

    public double getScale() {
        return _scale;
    }

    public double getZoomMax() {
        // The maximum is relative to the fit scale: with fit 1.08 and the default 3 it is 3.24. A
        // setting of 1 or less is ignored.
        float zoomMax = DEFAULT_ZOOM_MAX;
        if (_page != null && _page.getReaderSettings() != null && _page.getReaderSettings().getZoomMax() > 1)
            zoomMax = _page.getReaderSettings().getZoomMax();
        return _fitScale * zoomMax;
    }

    /**
     * @return the content frame in view pixels: origin is the translation, size the scaled page
     */
    public Constants.Rect getBounds() {
        Constants.Size size = _page != null ? _page.getSize() : null;
        // With no page or no size, the bounds have zero size at the current translation.
        float w = size != null ? (float) (size.width * _scale) : 0;
        float h = size != null ? (float) (size.height * _scale) : 0;
        return new Constants.Rect(_translationX, _translationY, w, h);
    }

    public void applyLimitScale(boolean apply) {
        _applyLimitScale = apply;
    }

    public void disableLimit() {
        _limitEnabled = false;
    }

    public void enableLimit() {
        _limitEnabled = true;
    }

    public void setBottomOffset(int offset) {
        _bottomOffset = offset;
    }

    public void removeBottomOffset() {
        _bottomOffset = 0;
    }

    // *** spread ***

    public int getCurrentPageIndex() {
        return _currentPageIndexInSpread;
    }

    public int getCurrentPageIndexInSpread() {
        return _currentPageIndexInSpread;
    }

    /**
     * Pages of a spread sit side by side; their bounds are relative to the spread (0..1).
     */
    public Constants.Rect getRelativePageBoundsInSpread(int index) {
        // Widths are relative to the spread width and x adds up the widths of earlier pages.
        // Example: two 1000 px pages in a 2000 px spread give (0.5, 0, 0.5, 1) for index 1. The
        // index is clamped. A non-spread, empty or unsized page returns the whole page.
        if (!(_page instanceof Spread) || ((Spread) _page).getPages().isEmpty() || _page.getSize() == null || _page.getSize().width <= 0)
            return new Constants.Rect(0, 0, 1, 1);
        List<Page> pages = ((Spread) _page).getPages();
        index = Math.max(0, Math.min(index, pages.size() - 1));
        double x = 0;
        for (int i = 0; i < index; i++)
            x += pages.get(i).getSize().width / _page.getSize().width;
        Page page = pages.get(index);
        return new Constants.Rect(x, 0, page.getSize().width / _page.getSize().width, page.getSize().height / _page.getSize().height);
    }

    public Constants.Rect getRelativeCurrentPageBoundsInSpread() {
        return getRelativePageBoundsInSpread(_currentPageIndexInSpread);
    }

    /**
     * Moves to a page of the spread.
     */
    public void goToPage(int index, AnimationMultiple.AnimationMultipleListener listener, boolean withAnimation) {
        // The index is clamped to the spread's pages, and the fit scale is refit for the new page
        // without recentring. The move then goes through the animation manager, where duration 0
        // applies it at once. The spread page event is sent only when the index actually changed.
        int count = _page instanceof Spread ? Math.max(1, ((Spread) _page).getPages().size()) : 1;
        index = Math.max(0, Math.min(index, count - 1));
        boolean changed = index != _currentPageIndexInSpread;
        _currentPageIndexInSpread = index;
        computeFitScale(false);
        Constants.Rect zone = isSinglePageOfSpread() ? getRelativePageBoundsInSpread(index) : new Constants.Rect(0, 0, 1, 1);
        // This replaces any listener set by an earlier move.
        _animManager.setAnimationMultipleListener(listener);
        _animManager.startAnimationMoveToRect(zone, 1.0, withAnimation ? LayoutContainerAnimManager.DEFAULT_DURATION : 0);
        if (changed)
            performSpreadPageChanged();
    }

    /**
     * True when the next (direction > 0) or previous page of the spread is shown on its own.
     */
    boolean hasPageInSpread(int direction) {
        // Always false unless one page of a spread is shown at a time.
        if (!isSinglePageOfSpread())
            return false;
        int target = _currentPageIndexInSpread + direction;
        return target >= 0 && target < ((Spread) _page).getPages().size();
    }

    // *** mask ***

    /**
     * Darkens everything but the relative zone of the content.
     */
    public void setMask(Constants.Rect relativeZone) {
        // The zone is relative to the page content. Null hides the mask.
        _mask._zone = relativeZone;
        _mask.setVisibility(relativeZone == null ? GONE : VISIBLE);
        _mask.invalidate();
    }

    public void removeMask() {
        setMask(null);
    }

    private class MaskView extends View {

        Constants.Rect _zone;
        private final Paint _paint = new Paint();

        MaskView(Context context) {
            super(context);
            // Translucent black darkens the area outside the hole.
            _paint.setColor(Color.argb(160, 0, 0, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (_zone == null || _page == null || _page.getSize() == null)
                return;
            // The hole is the relative zone mapped onto the content frame from getBounds, so it
            // follows zoom and pan. The four rectangles cover the strips above and below at full
            // width, then left and right between the hole's top and bottom.
            Constants.Rect b = getBounds();
            Rect hole = new Rect((int) (b.origin.x + _zone.origin.x * b.size.width), (int) (b.origin.y + _zone.origin.y * b.size.height),
                    (int) (b.origin.x + (_zone.origin.x + _zone.size.width) * b.size.width), (int) (b.origin.y + (_zone.origin.y + _zone.size.height) * b.size.height));
            canvas.drawRect(0, 0, getWidth(), hole.top, _paint);
            canvas.drawRect(0, hole.bottom, getWidth(), getHeight(), _paint);
            canvas.drawRect(0, hole.top, hole.left, hole.bottom, _paint);
            canvas.drawRect(hole.right, hole.top, getWidth(), hole.bottom, _paint);
        }
    }
}
