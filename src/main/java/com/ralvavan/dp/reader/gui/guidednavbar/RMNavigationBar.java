/*
 * Builds a translucent horizontal bar of seven equal-width buttons for guided reading, each made
 * by RMDetectorBar.createButton, and forwards every tap to the registered
 * OnRMNavigationBarListener. The constructor fixes the reading direction before buildUI runs, so
 * the button order is set once. Previous, next, zoom and reflow buttons are kept in fields so the
 * host can enable or dim them later; the first and close buttons are not kept and stay enabled.
 * When attached, the bar fades in unless the host calls superclassOnAttachedToWindow instead.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bar of the guided reading: previous, first and next reading motion, zoom out and in, the
 * text (reflow) view, and close. Each move names this bar as its sender.
 */
public class RMNavigationBar extends LinearLayout {

    /**
     * Previous, next, first and close pass the bar itself as sender; zoom and reflow calls carry
     * no sender.
     */
    public interface OnRMNavigationBarListener {
        void goToPreviousRM(Object sender);

        void goToNextRM(Object sender);

        void goToFirstRM(Object sender);

        void decreaseZoom();

        void increaseZoom();

        void goToReflow();

        void closeBar(Object sender);
    }

    /**
     * Null until setOnRMNavigationBarListener is called; each click handler checks it, so taps
     * before then do nothing.
     */
    protected OnRMNavigationBarListener _listener;
    /**
     * Read only in buildUI, so changing it after construction does not reorder the buttons.
     */
    protected boolean _RTL;

    protected Button _previousButton;
    protected Button _nextButton;
    protected Button _decreaseZoomButton;
    protected Button _increaseZoomButton;
    protected Button _reflowButton;

    public RMNavigationBar(Context context, boolean RTL) {
        super(context);
        _RTL = RTL;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // ARGB colour: black with a partial alpha, so the page shows through.
        setBackgroundColor(0xCC000000);
        // Must come after _RTL is assigned, because buildUI reads it to order the buttons.
        buildUI();
    }

    protected void buildUI() {
        // Insertion order is the left-to-right order for left-to-right documents.
        List<View> buttons = new ArrayList<View>();
        _previousButton = RMDetectorBar.createButton(getContext(), R.string.afdpreader_rm_previous, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.goToPreviousRM(RMNavigationBar.this);
                }
            }
        });
        buttons.add(_previousButton);
        buttons.add(RMDetectorBar.createButton(getContext(), R.string.afdpreader_rm_first, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.goToFirstRM(RMNavigationBar.this);
                }
            }
        }));
        _decreaseZoomButton = RMDetectorBar.createButton(getContext(), R.string.afdpreader_rm_zoom_out, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.decreaseZoom();
                }
            }
        });
        buttons.add(_decreaseZoomButton);
        _increaseZoomButton = RMDetectorBar.createButton(getContext(), R.string.afdpreader_rm_zoom_in, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.increaseZoom();
                }
            }
        });
        buttons.add(_increaseZoomButton);
        _reflowButton = RMDetectorBar.createButton(getContext(), R.string.afdpreader_rm_reflow, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.goToReflow();
                }
            }
        });
        buttons.add(_reflowButton);
        buttons.add(RMDetectorBar.createButton(getContext(), R.string.afdpreader_rm_close, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.closeBar(RMNavigationBar.this);
                }
            }
        }));
        _nextButton = RMDetectorBar.createButton(getContext(), R.string.afdpreader_rm_next, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.goToNextRM(RMNavigationBar.this);
                }
            }
        });
        // Left to right the order is previous, first, zoom out, zoom in, reflow, close, next;
        // reversing gives next, close, reflow, zoom in, zoom out, first, previous.
        buttons.add(_nextButton);
        // Right-to-left documents put "previous" on the right.
        if (_RTL) {
            Collections.reverse(buttons);
        }
        for (View button : buttons) {
            // Width 0 with weight 1 splits the bar evenly: with seven buttons each takes one
            // seventh of the width.
            addView(button, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setOnRMNavigationBarListener(OnRMNavigationBarListener listener) {
        _listener = listener;
    }

    /**
     * These setters only reach the five buttons kept in fields, which buildUI assigns.
     */
    public void enableGoToPreviousRMButton(boolean enabled) {
        enable(_previousButton, enabled);
    }

    public void enableGoToNextRMButton(boolean enabled) {
        enable(_nextButton, enabled);
    }

    public void enableDecreaseZoomRMButton(boolean enabled) {
        enable(_decreaseZoomButton, enabled);
    }

    public void enableIncreaseZoomRMButton(boolean enabled) {
        enable(_increaseZoomButton, enabled);
    }

    public void enableGoToReflowButton(boolean enabled) {
        enable(_reflowButton, enabled);
    }

    /**
     * A disabled button stays in place, dimmed.
     */
    private static void enable(Button button, boolean enabled) {
        button.setEnabled(enabled);
        // Alpha 0.4 when disabled, 1 when enabled, so the dimming is undone on re-enable.
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Shown on its own, the bar fades in.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animates the whole bar from fully transparent to opaque over 250 ms on each attach.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(250);
        startAnimation(fadeIn);
    }

    /**
     * For hosts that animate the bar themselves: attaches it without the fade-in.
     */
    public void superclassOnAttachedToWindow() {
        // Runs only LinearLayout's attach handling, skipping the fade-in started by the override.
        super.onAttachedToWindow();
    }
}
