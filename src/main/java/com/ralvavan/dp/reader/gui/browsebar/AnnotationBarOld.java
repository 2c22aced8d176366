/*
 * Builds an annotation list panel by attaching an AnnotationBarImpl to this AnnotationView.
 * Locations picked in the list are forwarded to the BrowseBarListener without animation. Outside
 * code can register listeners that see every touch this view intercepts; they are called before
 * the normal interception decision, and their return values are ignored.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.glasspane.AnnotationView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AnnotationBar is the BrowseBar with the list of annotations
 *
 *
 */
public class AnnotationBarOld extends AnnotationView
{

    /**
     * Copy-on-write, so a listener added during dispatch does not disturb the loop in
     * onInterceptTouchEvent, which iterates over a snapshot.
     */
    protected CopyOnWriteArrayList<View.OnTouchListener> _onTouchListeners = new CopyOnWriteArrayList<>();

	/**
	 * Creates a new AnnotationBar instance
	 * 
	 * @param context
	 * @param doc
	 * @param browseBarListener
	 */
	public AnnotationBarOld(Context context, AVEDocument doc, BrowseBar.BrowseBarListener browseBarListener)
	{
		super(context);

        AnnotationBar.AnnotationBarImpl impl = new AnnotationBar.AnnotationBarImpl(context, doc, -1, android.R.color.holo_blue_light)
        {
            // Navigation from the annotation list always goes through the browse bar listener with
            // animation turned off.
            @Override
            public void onGoToLocation(ReaderLocation loc) {
                browseBarListener.goToLocation(loc, false);
            }
        };

        // The impl is handed to this view and then bound to it, so each side holds the other.
        setAnnotationImpl(impl);

        impl.bindView(this);

        // 0xCC is an alpha of 204 of 255 over black, which gives a translucent dark panel.
        _contentView.setBackgroundColor(0xCC000000);

        setColors(Color.WHITE, android.R.color.holo_blue_light);
	}

    /**
     * Registers a listener notified of every touch event intercepted by this view
     *
     * @param listener
     */
    public void addOnInterceptTouchListener(View.OnTouchListener listener) {
        if (listener != null) {
            _onTouchListeners.add(listener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        for (View.OnTouchListener listener : _onTouchListeners) {
            listener.onTouch(this, event);
        }
        // Listeners only observe the event; the parent's result alone decides whether children
        // lose it.
        return super.onInterceptTouchEvent(event);
    }
}
