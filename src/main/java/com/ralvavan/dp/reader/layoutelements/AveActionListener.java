package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Receives the actions that a layout element cannot execute itself (navigation, popups, media...).
 */
public interface AveActionListener {

	/**
	 * @param sender the element (or view) the action comes from, may be null
	 * @param action the action to execute
	 */
	public void onAveActionHappened(View sender, AveActionDescription action);
}
