package com.ralvavan.avecomics.phone.store.product;

import android.widget.LinearLayout;

public class AFCollectionNavigationLayout extends LinearLayout { // SUPPRESS CHECKSTYLE ClassFanOutComplexity

    /**
     * Protected, so only subclasses and classes in this package can create it. It passes a null
     * Context to LinearLayout.
     */
    protected AFCollectionNavigationLayout() {
        super(null); // SUPPRESS CHECKSTYLE
    }
}
