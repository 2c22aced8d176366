/*
 * Hosts a scrollable sub-layout inside a pager page: buildUI adds a SubLayoutContainer as a child,
 * and load, preload and the size callbacks drive it. Given the container's bounds,
 * updateScrollBars sizes and positions two ScrollBarDrawables, which onDraw paints over the
 * content, and then refreshes markers once the container is Loaded. resetAnchorsPositions maps
 * each marker's content bounds into the scroll range, and computeMainMarker matches the current
 * scroll offset against those ranges. The _isUnload flag links unload to onSizeChanged, so the
 * container's bounds and preview are rebuilt on the next nonzero size after an unload.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * PagerPage for a LESubLayoutPageDescription.
 * 
 * This PagerPage contains a SubLayoutContainer and draws its scroll bars.
 * 
 */
public class SubLayoutPagerPage extends LayoutPagerPage implements ILayoutPager, LayoutContainer.OnLoadingListener, AFIGenItem<Page>
{

    /** Flag used to know if it is the first initialization of the container bounds */
    private boolean _firstInit = true;

    /** Flag used to know if the scrollbars size needs to be calculated */
    private boolean _initScrollBarSize = false;

    /** Flag used to know if the scrollbars are shown */
    private boolean _isScrollBarShowed = true;
    /** Flag used to know if the scrollbars always show */
    private boolean _isScrollBarAlwaysShowed = false;

    /**
     * Set by unload and cleared by load and start; while set, the next onSizeChanged with a
     * nonzero size re-initialises the container bounds as on first use.
     */
    private boolean _isUnload = false;

    /** The horizontal scrollbar */
    private ScrollBarDrawable _horizontalScrollBar;
    /** The vertical scrollbar */
    private ScrollBarDrawable _verticalScrollBar;

    /** The callback used to notify about scroll bars invalidation */
    private Drawable.Callback _scrollbarCallback = new Drawable.Callback()
    {
        // Scheduling requests from the bars are ignored; only invalidation is forwarded to this
        // view.
        @Override
        public void unscheduleDrawable(Drawable who, Runnable what)
        {}

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when)
        {}

        @Override
        public void invalidateDrawable(Drawable who)
        {
            // Invalidate the view only if the scroll bars are showed
            if (_isScrollBarShowed)
            {
                invalidate();
            }
        }
    };

    /** ArrayList markers temporary */
    private ArrayList<LEMarker> _elligibleMarkersTmp;

    /**
     * Constructor with context.
     * 
     * @param context
     *            context
     */
    public SubLayoutPagerPage(Context context)
    {
        super(context);

        _overlayFactory = null;

        _horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
        _horizontalScrollBar.shownAtStart(false);
        _horizontalScrollBar.setCallback(_scrollbarCallback);

        _verticalScrollBar = new ScrollBarDrawable(getContext(), true);
        _verticalScrollBar.shownAtStart(false);
        _verticalScrollBar.setCallback(_scrollbarCallback);

        _elligibleMarkersTmp = new ArrayList<LEMarker>();

        // buildUI must run before anything touches _layoutContainer, and setAlwaysShowScrollBar
        // dereferences both bars, so it has to come after they are created.
        buildUI();
        setAlwaysShowScrollBar(_isScrollBarAlwaysShowed);
    }

    @Override
    public void preload(SnapDirectionType direction)
    {
        _layoutContainer.preload(direction);
    }

    @Override
    public void load()
    {
        _isUnload = false;
        // Clearing the flag here keeps a later size change from re-initialising the bounds again.
        _layoutContainer.load(true);
    }

    @Override
    public void buildUI()
    {
        _layoutContainer = new SubLayoutContainer(getContext());
        _layoutContainer.addOnLoadingListener(this);

        addView(_layoutContainer);
    }

    @Override
    public void updateModel(Page model)
    {
        super.updateModel(model);
        // Applied after super.updateModel, so the reader setting replaces the false value set in
        // the constructor.
        setAlwaysShowScrollBar(model.getReaderSettings().isSubLayoutScrollBarsAlwaysVisible());
    }

    @Override
    public void resetAnchorsPositions()
    {

        // Works on one axis, chosen by the model's orientation: viewSize is the visible length and
        // referenceSize the scroll range, content length minus view length. Example: content 3000
        // tall in a view 1000 tall gives referenceSize 2000.
        int viewSize;
        int referenceSize;
        if (((LESubLayoutPageDescription) _model).isVertical())
        {
            viewSize = getMeasuredHeight();
            referenceSize = (int) _layoutContainer.getBounds().size.height - viewSize;
        }
        else
        {
            viewSize = getMeasuredWidth();
            referenceSize = (int) _layoutContainer.getBounds().size.width - viewSize;
        }

        // Ratio of content length to scroll range, 3000 / 2000 = 1.5 in the example, used to turn
        // scroll-range positions back into content lengths for the edge tests below.
        double realOverReference = (((LESubLayoutPageDescription) _model).isVertical() ? _layoutContainer.getBounds().size.height : _layoutContainer.getBounds().size.width) / referenceSize;

        Enumeration<String> keys = _markerByChannels.keys();
        while (keys.hasMoreElements())
        {
            String channelId = keys.nextElement();
            ArrayList<LEMarker> anchorArray = _markerByChannels.get(channelId);

            for (LEMarker marker : anchorArray)
            {
                if (((LESubLayoutPageDescription) _model).isVertical())
                {
                    // Order position keeps the raw content coordinate; start and end are scaled
                    // into the scroll range. A marker at y 600 that is 300 tall gets start 600 /
                    // 3000 * 2000 = 400 and end 900 / 3000 * 2000 = 600.
                    marker.setOrderPosition((int) marker.getBounds().origin.y);
                    marker.setStartPosition((int) ((marker.getBounds().origin.y / _layoutContainer.getBounds().size.height) * referenceSize));
                    marker.setEndPosition((int) (((marker.getBounds().origin.y + marker.getBounds().size.height) / _layoutContainer.getBounds().size.height) * referenceSize));
                }
                else
                {
                    marker.setOrderPosition((int) marker.getBounds().origin.x);
                    marker.setStartPosition((int) ((marker.getBounds().origin.x / _layoutContainer.getBounds().size.width) * referenceSize));
                    marker.setEndPosition((int) (((marker.getBounds().origin.x + marker.getBounds().size.width) / _layoutContainer.getBounds().size.width) * referenceSize));
                }
            }

            // Sorted by LEMarker's own ordering, so the pair walk below compares neighbours in
            // that order.
            Collections.sort(anchorArray);

            // Runs only for channels with two or more markers; a lone marker keeps its plain
            // scaled range.
            for (int i = 0; i + 1 < anchorArray.size(); i++)
            {
                LEMarker anchorA = anchorArray.get(i);
                LEMarker anchorB = anchorArray.get(i + 1);

                if (i == 0)
                {
                    // First marker: if its start, converted back to content units, lies within one
                    // view length of the top, it starts at 0. In the example 400 * 1.5 = 600 <
                    // 1000, so start becomes 0.
                    if ((anchorA.getStartPosition() * realOverReference < viewSize))
                    {
                        anchorA.setStartPosition(0);
                    }
                }

                // Neighbours closer than one view length meet at their rounded midpoint, so their
                // ranges leave no gap. With A ending at 600, B starting at 1200 and viewSize 1000,
                // 1600 > 1200 and both become 900.
                if (anchorA.getEndPosition() + viewSize > anchorB.getStartPosition())
                {
                    float middlePosition = (anchorA.getEndPosition() + anchorB.getStartPosition()) / 2.0f;
                    anchorA.setEndPosition((int) (0.5f + middlePosition));
                    anchorB.setStartPosition((int) (0.5f + middlePosition));
                }

                if (i + 2 == anchorArray.size())
                {
                    // Last marker: if less than one view length of content remains after its end,
                    // its range is stretched to the end of the scroll range.
                    if (referenceSize - anchorB.getEndPosition() * realOverReference < viewSize)
                    {
                        anchorB.setEndPosition(referenceSize);
                    }
                }
            }
        }
    }

    /**
     * Compute the main marker of a channel from the current scroll position of the layout.
     * 
     * @param channelID
     *            the channel id
     * @return the main marker, or null if none matches
     */
    @Override
    protected LEMarker computeMainMarker(final String channelID)
    {
        // The container origin is negative when scrolled, so negating it gives the scroll offset;
        // dividing by the container scale removes zoom before the comparison with start and end
        // positions.
        int postionTop = (int) -_layoutContainer.getBounds().origin.y;
        int postionLeft = (int) -_layoutContainer.getBounds().origin.x;

        LEMarker mainMarker = null;

        double position = postionLeft;
        if (((LESubLayoutPageDescription) _model).isVertical())
        {
            position = postionTop;
        }
        position /= _layoutContainer.getScale();

        ArrayList<LEMarker> elligibleMarkers = getVisibleMarkers(channelID);
        // A single visible marker is chosen without any range test; otherwise the first visible
        // marker, in channel list order, whose range contains the offset wins.
        if (elligibleMarkers.size() == 1)
        {
            mainMarker = elligibleMarkers.get(0);
        }

        for (int i = 0; mainMarker == null && i < elligibleMarkers.size(); i++)
        {
            if (elligibleMarkers.get(i).getStartPosition() <= position && elligibleMarkers.get(i).getEndPosition() >= position)
            {
                mainMarker = elligibleMarkers.get(i);
            }
        }
        return mainMarker;
    }

    private ArrayList<LEMarker> getVisibleMarkers(String channelID)
    {
        ArrayList<LEMarker> markers = _markerByChannels.get(channelID);
        // The same list is cleared and refilled on every call, so a returned list is valid only
        // until the next call.
        _elligibleMarkersTmp.clear();
        for (LEMarker marker : markers)
        {
            if (marker.isVisibleFromParentRect())
            {
                _elligibleMarkersTmp.add(marker);
            }
        }
        return _elligibleMarkersTmp;
    }

    /**
     * Initialize the sizes of the scroll bars with the bounds of the information of the sub-layout container.
     * 
     * @param bounds
     *            the sub-layout container bounds
     */
    private void initScrollBars(Constants.Rect bounds)
    {
        // Skipped for empty bounds, which also avoids dividing by zero. Each bar's length is the
        // view length times the visible fraction: a view 1000 wide over content 4000 wide gives
        // 1000 * 0.25 = 250.
        if (bounds.size.width > 0 && bounds.size.height > 0)
        {
            // Init the size of the Horizontal strollbar
            if (_horizontalScrollBar != null)
            {
                double hRelSize = ((float) getWidth() * 1) / bounds.size.width;
                _horizontalScrollBar.setSize((int) (getWidth() * hRelSize + 0.5));
            }

            // Init the size of the Vertical strollbar
            if (_verticalScrollBar != null)
            {
                double vRelSize = ((float) getHeight() * 1) / bounds.size.height;
                _verticalScrollBar.setSize((int) (getHeight() * vRelSize + 0.5));
            }
        }
    }

    /**
     * Defines if the scroll bars are showed or not.
     * 
     * @param isScrollBarShowed
     *            true to show the scroll bars, otherwise false
     */
    public void setShowScrollBar(boolean isScrollBarShowed)
    {
        // Read only by onDraw and the invalidate callback; no redraw is requested here.
        _isScrollBarShowed = isScrollBarShowed;
    }

    public void setAlwaysShowScrollBar(boolean isScrollBarAlwaysShowed)
    {
        // Stored and passed to both bars, which must already exist.
        _isScrollBarAlwaysShowed = isScrollBarAlwaysShowed;
        _horizontalScrollBar.setAlwaysVisible(isScrollBarAlwaysShowed);
        _verticalScrollBar.setAlwaysVisible(isScrollBarAlwaysShowed);
    }

    // ***********************
    // HELPERS
    // ***********************

    @Override
    public ComponentStateType getComponentStateType()
    {
        // The page reports the container's state, the same state that gates marker updates.
        return _layoutContainer.getComponentStateType();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Bar limits follow the new view size, and _initScrollBarSize makes the next
        // updateScrollBars recompute bar lengths for it.
        _horizontalScrollBar.setMaxRight(getWidth());
        _horizontalScrollBar.setMaxBottom(getHeight());
        _verticalScrollBar.setMaxRight(getWidth());
        _verticalScrollBar.setMaxBottom(getHeight());

        _initScrollBarSize = true;

        _layoutContainer.setParentBounds(new Constants.Rect(0.0, 0.0, w, h));

        // Bounds and preview are set up only once a real size is known, on first layout or after
        // an unload; other resizes only update the parent bounds above.
        if (w != 0 && h != 0 && (_firstInit || _isUnload))
        {
            _firstInit = false;
            _layoutContainer.initBounds(new Constants.Rect(0.0, 0.0, w, h));
            _layoutContainer.initPreview(true);

            // Posted so the container's layout request and visibility change run after this size
            // callback has returned.
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    _layoutContainer.requestLayout();
                    _layoutContainer.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Update the scroll bar information with the calculated bounds of the sub layout container.
     * 
     * @param bounds
     *            the calculated bounds of the sub layout container
     */
    public void updateScrollBars(Constants.Rect bounds)
    {
        // Init the scroll bars size
        if (!_horizontalScrollBar.isSizeReady() || _initScrollBarSize)
        {
            initScrollBars(bounds);
            _initScrollBarSize = false;
        }
        // Update the horizontal scroll bar
        if (_horizontalScrollBar.getSize() < getWidth())
        {
            // A bar shorter than the view means the content overflows; its value is the scrolled
            // fraction of the maximum translation. Content 4000 wide, view 1000 and origin x -1500
            // give 1500 / 3000 = 0.5.
            int maxTranslateX = (int) (bounds.size.width - getWidth());
            _horizontalScrollBar.setCurrentValue(((float) -bounds.origin.x * 1) / maxTranslateX, true);
        }
        else
        {
            // A bar as long as the view means the content fits, so it is hidden.
            _horizontalScrollBar.hide();
        }

        // Update the vertical scroll bar
        if (_verticalScrollBar.getSize() < getHeight())
        {
            int maxTranslateY = (int) (bounds.size.height - getHeight());
            _verticalScrollBar.setCurrentValue(((float) -bounds.origin.y * 1) / maxTranslateY, true);
        }
        else
        {
            _verticalScrollBar.hide();
        }

        // Markers are re-checked after every bar update.
        onScrollBarsUpdapted();
    }

    protected void onScrollBarsUpdapted()
    {
        // Markers need a loaded container: channels are built lazily on the first update after
        // loading, and checkMarkers runs only when layout elements exist and channels were built.
        if (_layoutContainer.getComponentStateType() == ComponentStateType.Loaded)
        {
            if (null == _markerByChannels)
            {
                initMarkerChannels();
            }
            if (!getLayoutContainer().getLayoutElements().isEmpty() && null != _markerByChannels)
            {
                checkMarkers();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (_isScrollBarShowed)
        {

            // save and restore undo any canvas changes made while drawing the content, so the bars
            // are drawn with the canvas state from before it.
            canvas.save();
            super.onDraw(canvas);
            canvas.restore();

            drawScrollBars(canvas);
        }
        else
        {
            super.onDraw(canvas);
        }
    }

    /**
     * Draw the scroll bars on the Canvas.
     * 
     * @param c
     *            the canvas
     */
    protected void drawScrollBars(Canvas c)
    {
        // The horizontal bar is drawn last, so it covers the vertical one where they overlap.
        _verticalScrollBar.draw(c);
        _horizontalScrollBar.draw(c);
    }

    @Override
    public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize)
    {
        super.onPagerScroll(sender, initialX, initialY, x, y, oldx, oldy, pageSize);
    }

    @Override
    public void setFactorScale(double scale)
    {
        try
        {
            // disable the scale limits while the new scale is applied
            _layoutContainer.applyLimitScale(false);
            _layoutContainer.disableLimit();

            super.setFactorScale(scale);
        }
        finally
        {
            // Restored in finally, so the limits return even if scaling throws.
            _layoutContainer.applyLimitScale(true);
            _layoutContainer.enableLimit();
        }
    }

    @Override
    public void unload(SnapDirectionType direction)
    {
        super.unload(direction);
        // Set after super.unload, so the next nonzero onSizeChanged rebuilds bounds and preview.
        _isUnload = true;
    }

    @Override
    public void start()
    {
        super.start();
        // Clears the flag the same way load does.
        _isUnload = false;
    }

    public LayoutContainer.OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit()
    {
        return _layoutContainer.getOnLayoutContainerScrollPermit();
    }

    public void setOnLayoutContainerScrollPermit(LayoutContainer.OnLayoutContainerScrollPermit onLayoutContainerScrollPermit)
    {
        _layoutContainer.setOnLayoutContainerScrollPermit(onLayoutContainerScrollPermit);
    }
}
