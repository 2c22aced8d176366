package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * Supplies the cells of a pager.
 */
public abstract class PagerAdapter {

    protected OnPagerChangeListener _pagerChangeListener;
    protected PagerLayout.OnScreenSwitchListener _screenSwitchListener;

    public abstract int getCount();

    /**
     * @return a new cell showing the item at the index
     */
    public abstract LayoutPagerPage createCell(Context context, int index);

    /**
     * Told to the pagers nested in the cells.
     */
    public void setPagerChangeListener(OnPagerChangeListener listener) {
        _pagerChangeListener = listener;
    }

    public void setScreenSwitchListener(PagerLayout.OnScreenSwitchListener listener) {
        _screenSwitchListener = listener;
    }
}
