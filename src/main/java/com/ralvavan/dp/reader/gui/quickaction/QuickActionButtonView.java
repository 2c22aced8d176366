/*
 * A toggle button that forwards each click to its registered interaction listeners, and that shows
 * itself by fading in and then fading out after a pause. checked() sets both the toggle state and
 * the peak alpha that show() fades to, so the last checked() call decides how opaque the next
 * show() makes the button.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generic implementation of a button showing an action with animation of
 * visibility.
 */
public class QuickActionButtonView extends ToggleButton implements IActionButtonView {

    /** Maximum visibility */
    public float _maxAlpha = 1.f;
    /** All interaction listener to the button. */
    public CopyOnWriteArrayList<InteractionListener> _interactionListeners = new CopyOnWriteArrayList<InteractionListener>();

    /**
     * Build a new button.
     * 
     * @param context android context
     */
    public QuickActionButtonView(final Context context)
    {
        super(context);

        // Dispatch events to the presenter
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performToggle();
            }
        });
    }

    /** Notify all listeners of the toggle of the button. */
    protected void performToggle()
    {
        // CopyOnWriteArrayList iterates over a snapshot, so listeners added during dispatch are
        // not called in this loop.
        for (InteractionListener listener : _interactionListeners) {
            listener.onToggle();
        }
    }

    @Override
    public void addInteractionListener(InteractionListener listener) {
        // Null listeners are ignored; the same listener added twice is notified twice.
        if (listener != null) {
            _interactionListeners.add(listener);
        }
    }

    @Override
    public void show() {
        // Cancelling first makes repeated show() calls restart from the current alpha instead of
        // stacking fades.
        animate().cancel();
        // Fades in over 800 ms; on end, it waits 1500 ms and fades out over 1000 ms, about 3.3 s
        // per cycle.
        animate().alpha(_maxAlpha)
                .setStartDelay(0)
                .setDuration(800)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        QuickActionButtonView.this.animate().alpha(0)
                                .setStartDelay(1500)
                                .setDuration(1000);

                        // Clearing the listener stops the fade-out, when it ends, from re-entering
                        // this callback and scheduling another fade-out.
                        QuickActionButtonView.this.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
    }

    @Override
    public void checked(boolean bookmark) {
        setChecked(bookmark);
        computeMaxAlpha();
    }

    /** Based on current checked state, set the correct max alpha. */
    private void computeMaxAlpha() {
        // Checked gives a full alpha of 1.0; unchecked gives 0.5, so an unbookmarked page shows a
        // half-transparent button.
        _maxAlpha = 1.0f;
        if (!isChecked())
            _maxAlpha = 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
