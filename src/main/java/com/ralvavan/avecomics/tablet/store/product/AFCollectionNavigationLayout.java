package com.ralvavan.avecomics.tablet.store.product;

import android.widget.LinearLayout;

public class AFCollectionNavigationLayout extends LinearLayout {

	/**
	 * Only subclasses or package classes can create it, and it passes a null Context to
	 * LinearLayout.
	 */
	protected AFCollectionNavigationLayout() {
		super(null);
	}
}
