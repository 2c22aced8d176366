package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Pager cell of one page: holds its {@link LayoutContainer}, the optional loading overlay, and
 * the markers of the page grouped by channel.
 */
public class LayoutPagerPage extends FrameLayout implements ILayoutPager, LayoutContainer.OnLoadingListener {

    protected static ILayoutPagerPageOverlayFactory _overlayFactory;

    protected LayoutContainer _layoutContainer;

    protected Page _model;

    protected final Handler _handler;

    /** Markers of the page by channel (marker id); null until first needed. */
    protected Hashtable<String, ArrayList<LEMarker>> _markerByChannels;

    private View _overlay;

    /** Main marker of each channel, as last computed. */
    private final Hashtable<String, LEMarker> _mainMarkers = new Hashtable<String, LEMarker>();

    public LayoutPagerPage(Context context) {
        super(context);
        _handler = SafeHandler.getInstance().createHandler();
        setWillNotDraw(false);
    }

    public static void setOverlayFactory(ILayoutPagerPageOverlayFactory factory) {
        _overlayFactory = factory;
    }

    /**
     * Builds the container; called once by the creator of the cell.
     */
    public void buildUI() {
        _layoutContainer = new LayoutContainer(getContext());
        _layoutContainer.addOnLoadingListener(this);
        addView(_layoutContainer);
    }

    public void updateModel(Page model) {
        _model = model;
        _markerByChannels = null;
        _layoutContainer.updateModel(model);
        if (_overlay != null) {
            removeView(_overlay);
            _overlay = null;
        }
        if (_overlayFactory != null) {
            _overlay = _overlayFactory.createOverlay(getContext(), model);
            if (_overlay != null)
                addView(_overlay);
        }
    }

    @Override
    public Pager getPager() {
        return null;
    }

    @Override
    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }

    public void preload(SnapDirectionType direction) {
        _layoutContainer.preload(direction);
    }

    public void load() {
        _layoutContainer.load();
    }

    public void start() {
        _layoutContainer.start();
    }

    public void unload(SnapDirectionType direction) {
        _layoutContainer.unload(direction);
        _markerByChannels = null;
        _mainMarkers.clear();
    }

    public void destroy() {
        _layoutContainer.destroy();
    }

    public ComponentStateType getComponentStateType() {
        return _layoutContainer.getComponentStateType();
    }

    /**
     * Zooms the page to the scale (1 = fitted), around its centre.
     */
    public void setFactorScale(double scale) {
        double fit = _layoutContainer.getScreenFitScale();
        _layoutContainer.zoomBy((float) (scale * fit / _layoutContainer.getScale()), getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Told by the pager while it scrolls; the cell itself does not move its content.
     */
    public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize) {
    }

    /**
     * Recomputes the positions of the markers; pages without scrolling have nothing to do.
     */
    public void resetAnchorsPositions() {
    }

    /**
     * Groups the markers of the page by channel.
     */
    protected void initMarkerChannels() {
        _markerByChannels = new Hashtable<String, ArrayList<LEMarker>>();
        for (LayoutElement<? extends LayoutElementDescription> le : _layoutContainer.getLayoutElements()) {
            if (le instanceof LEMarker) {
                LEMarker marker = (LEMarker) le;
                String channel = marker.getLayoutElementDescription().getID();
                ArrayList<LEMarker> markers = _markerByChannels.get(channel);
                if (markers == null) {
                    markers = new ArrayList<LEMarker>();
                    _markerByChannels.put(channel, markers);
                }
                markers.add(marker);
            }
        }
        resetAnchorsPositions();
    }

    /**
     * Updates the main marker of every channel.
     */
    protected void checkMarkers() {
        for (String channel : _markerByChannels.keySet()) {
            LEMarker main = computeMainMarker(channel);
            if (main == null)
                _mainMarkers.remove(channel);
            else
                _mainMarkers.put(channel, main);
        }
    }

    /**
     * @return the first marker of the channel
     */
    protected LEMarker computeMainMarker(String channelID) {
        List<LEMarker> markers = _markerByChannels.get(channelID);
        return markers == null || markers.isEmpty() ? null : markers.get(0);
    }

    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
    }

    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        if (_overlay != null)
            _overlay.setVisibility(GONE);
        _markerByChannels = null;
    }
}
