package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.view.ViewParent;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

/**
 * Container of a sub-layout page: the page fills the width (vertical sub-layout) or the height
 * (horizontal one) and scrolls along the other axis; its scroll bars follow the content.
 */
public class SubLayoutContainer extends LayoutContainer {

    public SubLayoutContainer(Context context) {
        super(context);
    }

    @Override
    protected double computeScreenFitScale() {
        Constants.Size size = _page.getSize();
        if (size == null || size.width <= 0 || size.height <= 0 || getWidth() <= 0 || getHeight() <= 0)
            return super.computeScreenFitScale();
        boolean vertical = !(_page instanceof LESubLayoutPageDescription) || ((LESubLayoutPageDescription) _page).isVertical();
        return vertical ? getWidth() / (double) size.width : getHeight() / (double) size.height;
    }

    @Override
    protected void onBoundsChanged() {
        ViewParent parent = getParent();
        if (parent instanceof SubLayoutPagerPage) {
            ((SubLayoutPagerPage) parent).updateScrollBars(getBounds());
        }
    }
}
