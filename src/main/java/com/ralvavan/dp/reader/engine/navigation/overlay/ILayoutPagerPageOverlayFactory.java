package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.model.Page;

/**
 * Builds the overlay shown over a page cell while its content loads.
 */
public interface ILayoutPagerPageOverlayFactory {

    View createOverlay(Context context, Page page);
}
