package com.ralvavan.framework.utils.widgets.nointeracts;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List view deaf to real touches: its owner decides which gestures reach it and hands them over
 * through {@link #simulateTouchEvent(MotionEvent)}, where they scroll and click as usual.
 */
public class ListViewNoInteraction extends ListView {

	public ListViewNoInteraction(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * @return whether the list used the event
	 */
	public boolean simulateTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
}
