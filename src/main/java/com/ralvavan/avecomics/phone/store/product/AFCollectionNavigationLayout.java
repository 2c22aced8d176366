package com.ralvavan.avecomics.phone.store.product;

import android.content.Context;
import android.widget.LinearLayout;

public class AFCollectionNavigationLayout extends LinearLayout { // SUPPRESS CHECKSTYLE ClassFanOutComplexity

    /**
     * Protected, so only subclasses and classes in this package can create it. It passes their
     * Context to LinearLayout.
     */
    protected AFCollectionNavigationLayout(Context context) {
        super(context); // SUPPRESS CHECKSTYLE
    }
}
