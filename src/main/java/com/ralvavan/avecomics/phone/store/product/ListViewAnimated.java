/*
 * ListView that starts the shared alpha animation from Animations each time it is attached to a
 * window, before the usual attach handling.
 */
package com.ralvavan.avecomics.phone.store.product;

import android.content.Context;
import android.widget.ListView;

import com.ralvavan.utils.animation.Animations;

public class ListViewAnimated extends ListView {

	public ListViewAnimated(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		startAnimation(Animations.getInAlphaAnimation());
		super.onAttachedToWindow();
	}

}
