package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;

/**
 * Gesture well of the text element. The element's web view reports its taps here, so that the
 * element's tap actions run; scrolls stay with the web view.
 */
public class LETextEventWellListener extends LayoutElementEventWellListener<LEText> {

	public LETextEventWellListener(LEText layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		return false;
	}
}
