package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the plain item views that {@link AFGenAdapter} builds through their (Context)
 * constructor and binds with updateModel.
 */
public abstract class AFItem<T> extends LinearLayout implements AFIGenItem<T> {

	public AFItem(Context context) {
		super(context);
	}
}
