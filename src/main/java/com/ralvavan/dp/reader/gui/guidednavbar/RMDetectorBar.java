/*
 * Row of equal-width buttons for moving between reading motions: previous, first, resume, next and
 * close. Each click goes to the listener set with setOnRMDetectorBarListener, passing this bar as
 * sender except for resume, and clicks are ignored while no listener is set. For right-to-left
 * documents the button order is reversed before the buttons are added.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;
import android.graphics.Color;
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
 * Bar shown when a reading motion is detected on the page: it starts the guided reading from it
 * (previous, first, next), resumes the last guided reading, or closes. Each request names this
 * bar as its sender.
 */
public class RMDetectorBar extends LinearLayout {

    /**
     * Receives the bar's button clicks; the sender lets one listener tell this bar from other
     * callers.
     */
    public interface OnRMDetectorBarListener {
        void goToPreviousRM(Object sender);

        void goToNextRM(Object sender);

        void goToFirstRM(Object sender);

        /**
         * Resume carries no sender, unlike the other requests.
         */
        void goToInitialRM();

        void closeBar(Object sender);
    }

    protected OnRMDetectorBarListener _listener;
    protected boolean _RTL;

    public RMDetectorBar(Context context, boolean RTL) {
        super(context);
        _RTL = RTL;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        buildUI();
    }

    protected void buildUI() {
        // Buttons are collected in a list first so their order can be reversed before any is
        // added.
        List<View> buttons = new ArrayList<View>();
        buttons.add(createButton(R.string.afdpreader_rm_previous, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.goToPreviousRM(RMDetectorBar.this);
                }
            }
        }));
        buttons.add(createButton(R.string.afdpreader_rm_first, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.goToFirstRM(RMDetectorBar.this);
                }
            }
        }));
        buttons.add(createButton(R.string.afdpreader_rm_resume, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.goToInitialRM();
                }
            }
        }));
        buttons.add(createButton(R.string.afdpreader_rm_next, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.goToNextRM(RMDetectorBar.this);
                }
            }
        }));
        buttons.add(createButton(R.string.afdpreader_rm_close, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.closeBar(RMDetectorBar.this);
                }
            }
        }));
        // Right-to-left documents put "previous" on the right.
        if (_RTL) {
            // Reversed, the row reads close, next, resume, first, previous from left to right.
            Collections.reverse(buttons);
        }
        for (View button : buttons) {
            // Zero width with weight 1 gives each of the five buttons an equal fifth of the row.
            addView(button, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Static and package-visible so a Button can be built from any Context: white text on a
     * transparent background.
     */
    static Button createButton(Context context, int textId, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    private Button createButton(int textId, OnClickListener listener) {
        return createButton(getContext(), textId, listener);
    }

    public void setOnRMDetectorBarListener(OnRMDetectorBarListener listener) {
        _listener = listener;
    }

    /**
     * Shown on its own, the bar fades in.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(250);
        startAnimation(fadeIn);
    }

    /**
     * For hosts that animate the bar themselves: attaches it without the fade-in.
     */
    public void superclassOnAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
