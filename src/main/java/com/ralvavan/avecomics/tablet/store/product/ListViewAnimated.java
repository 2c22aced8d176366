/*
 * Starts the alpha animation returned by Animations.getInAlphaAnimation on this list view each
 * time it is attached to a window.
 */
package com.ralvavan.avecomics.tablet.store.product;

import android.content.Context;
import android.widget.ListView;

import com.ralvavan.utils.animation.Animations;

public class ListViewAnimated extends ListView{

	public ListViewAnimated(Context context) {
		super(context);
	}
	
	@Override
	protected void onAttachedToWindow() {
		startAnimation(Animations.getInAlphaAnimation());
		super.onAttachedToWindow();
	}
}
