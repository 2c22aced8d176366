package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Web view of a layout element. With gestures disabled it takes no touch, so they reach the page;
 * with gestures enabled it scrolls itself and reports its single taps to the element's well.
 */
public class WebViewTouch extends WebView {

	private LayoutElementEventWellListener<?> _eventWell;
	private boolean _gestureEnable = true;
	private final GestureDetector _tapDetector;

	public WebViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		_tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (_eventWell != null) {
					Constants.Point position = new Constants.Point(e.getRawX(), e.getRawY());
					_eventWell.beginGesture(ITouchEventWell.GestureType.SingleTapUp,
							ITouchEventWell.GestureDirection.NONE, position);
				}
				return false;
			}
		});
	}

	public void setLayoutElementEventWellRef(LayoutElementEventWellListener<?> eventWell) {
		_eventWell = eventWell;
	}

	public void setGestureEnable(boolean enable) {
		_gestureEnable = enable;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_gestureEnable) {
			return false;
		}
		_tapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
