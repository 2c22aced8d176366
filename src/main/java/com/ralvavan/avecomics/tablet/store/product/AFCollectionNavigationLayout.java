package com.ralvavan.avecomics.tablet.store.product;

import android.content.Context;
import android.widget.LinearLayout;

public class AFCollectionNavigationLayout extends LinearLayout {

	/**
	 * Only subclasses or package classes can create it, and it passes their Context to
	 * LinearLayout.
	 */
	protected AFCollectionNavigationLayout(Context context) {
		super(context);
	}
}
