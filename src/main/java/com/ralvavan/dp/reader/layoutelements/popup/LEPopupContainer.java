package com.ralvavan.dp.reader.layoutelements.popup;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Popup window that shows layout elements above the page.
 */
public class LEPopupContainer extends PopupWindow {

	public LEPopupContainer(Context context) {
		super(context);
	}
}
