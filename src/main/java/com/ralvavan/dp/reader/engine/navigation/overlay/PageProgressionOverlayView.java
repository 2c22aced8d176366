/*
 * Draws a thin loading bar along the bottom edge of a page. In indeterminate mode a quarter-width
 * segment sweeps from left to right and repaints itself every 50 ms. In determinate mode each draw
 * measures the share of the model's layout element descriptions whose status is Loaded. It
 * repaints every 200 ms until that share reaches 1 or no model is set. removeIndeterminateState
 * switches from the sweep to the measured bar, and setModel supplies the page that is measured.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Status;

import java.util.List;

/**
 * Thin bar at the bottom of a page showing how far the page's layout elements are loaded; while
 * indeterminate, a segment runs along it instead.
 */
public class PageProgressionOverlayView extends View {

    /**
     * Delay between frames of the sweeping segment; the determinate bar polls at four times this,
     * every 200 ms.
     */
    private static final long FRAME_DELAY = 50L;
    /**
     * One full sweep across the width lasts this long.
     */
    private static final long RUN_DURATION = 1200L;

    private final Paint _track = new Paint();
    private final Paint _bar = new Paint();
    private boolean _indeterminate;
    private float _progress;
    private Page _model;

    public PageProgressionOverlayView(Context context, boolean indeterminate) {
        super(context);
        _indeterminate = indeterminate;
        _track.setColor(Color.argb(90, 0, 0, 0));
        _bar.setColor(Color.rgb(0x73, 0xcd, 0xff));
    }

    public void removeIndeterminateState() {
        _indeterminate = false;
        invalidate();
    }

    public void resetProgressBar() {
        _progress = 0;
        invalidate();
    }

    public void setModel(Page page) {
        _model = page;
        invalidate();
    }

    /**
     * @return the share of the page's elements that are loaded
     */
    private float computeProgress() {
        // Without a model or element list the last value is kept, for example 0 after
        // resetProgressBar.
        if (_model == null || _model.getLayoutElements() == null)
            return _progress;
        List<LayoutElementDescription> elements = _model.getLayoutElements();
        // A page without elements counts as fully loaded, which also ends the polling in onDraw.
        if (elements.isEmpty())
            return 1f;
        int loaded = 0;
        for (LayoutElementDescription description : elements) {
            if (description.getStatus() != null && description.getStatus().getLoadState() == Status.LoadState.Loaded)
                loaded++;
        }
        // For example, 3 of 4 elements loaded gives 0.75.
        return loaded / (float) elements.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is one fortieth of the view height but never under 2 px, so a 400 px view gets a
        // 10 px bar.
        float height = Math.max(2f, getHeight() / 40f);
        float top = getHeight() - height;
        canvas.drawRect(0, top, getWidth(), getHeight(), _track);
        if (_indeterminate) {
            // t is the position within the current 1200 ms cycle, from 0 to 1. At uptime 3000 ms,
            // 600/1200 gives 0.5, so the segment starts at mid-width; its right end is clipped at
            // the edge.
            float t = (SystemClock.uptimeMillis() % RUN_DURATION) / (float) RUN_DURATION;
            float start = t * getWidth();
            canvas.drawRect(start, top, Math.min(getWidth(), start + getWidth() / 4f), getHeight(), _bar);
            postInvalidateDelayed(FRAME_DELAY);
        } else {
            _progress = computeProgress();
            canvas.drawRect(0, top, getWidth() * _progress, getHeight(), _bar);
            // Polling stops once every element is loaded or when there is no model to measure.
            if (_progress < 1f && _model != null)
                postInvalidateDelayed(FRAME_DELAY * 4);
        }
    }
}
