/*
 * Darkens a view while a finger is on it. One shared touch listener puts a gray multiply filter on
 * the pressed view and takes it off when the touch ends or is cancelled. The listener is built on
 * first use and reused for every view, so it holds no per-view state: all it needs comes from the
 * view passed to onTouch.
 */
package com.ralvavan.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Helpers for views used as buttons.
 */
public class ButtonUtils {

    /**
     * Multiplying by opaque gray dims every colour channel, so white shows as gray and transparent
     * pixels stay transparent.
     */
    private static final int PRESSED_FILTER_COLOR = Color.GRAY;

    private static View.OnTouchListener _filterTouchListener;

    /**
     * A touch listener that darkens the view while it is pressed (the image of an ImageView, else
     * its background). It never consumes the event, so clicks still fire.
     */
    public static View.OnTouchListener getFilterTouchListener() {
        if (_filterTouchListener == null) {
            _filterTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getActionMasked strips the pointer index, so only DOWN, UP and CANCEL change
                    // the filter, and other moves leave it as it is.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            setPressedFilter(v, true);
                            break;
                        case MotionEvent.ACTION_UP:
                        // CANCEL also clears the filter; otherwise a touch taken over by a
                        // scrolling parent would leave the view dark.
                        case MotionEvent.ACTION_CANCEL:
                            setPressedFilter(v, false);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            };
        }
        return _filterTouchListener;
    }

    private static void setPressedFilter(View v, boolean pressed) {
        if (v instanceof ImageView) {
            ImageView image = (ImageView) v;
            if (pressed)
                image.setColorFilter(PRESSED_FILTER_COLOR, PorterDuff.Mode.MULTIPLY);
            else
                image.clearColorFilter();
        } else {
            Drawable background = v.getBackground();
            if (background != null) {
                if (pressed)
                    background.setColorFilter(PRESSED_FILTER_COLOR, PorterDuff.Mode.MULTIPLY);
                else
                    background.clearColorFilter();
            }
        }
        // Redraws the view so that the new or cleared filter shows at once.
        v.invalidate();
    }
}
