/*
 * Adapts a GridView to the AFIProductsLayout contract used by the products controller. Data calls
 * append to or clear _dataProducts and then notify the adapter so the grid redraws. disableWaiting
 * swaps whatever is shown for the grid, once. Headers are refused, and footers and resource
 * binding are no-ops.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public class AFProductsGridLayout extends LinearLayout implements AFIProductsLayout
{

    private GridView _gridViewProducts;

    private List<AFDBComicLight> _dataProducts;

    private AFGenAdapter<AFDBComicLight> _adapterCategories;

    /**
     * While true, the grid is not yet attached. disableWaiting clears it.
     */
    private boolean _isWaiting;

    @Override
    public void refresh()
    {
        _adapterCategories.notifyDataSetChanged();
    }

    @Override
    public void initializeData()
    {
        // Clearing first and then notifying makes the grid redraw with no items.
        this._dataProducts.clear();
        this._adapterCategories.notifyDataSetChanged();
    }

    @Override
    public void setHeaderView(View headerView) {
        // Callers must not pass a header to this layout, because doing so always throws.
        throw new UnsupportedOperationException("setHeaderView(View) is not supported in AdapterView");
    }

    @Override
    public void setFooterView(View footerView) {

    }

    @Override
    public void updateData(List<AFDBComicLight> nextCategories)
    {
        // Adds to the existing items instead of replacing them, so callers clear through
        // initializeData first.
        this._dataProducts.addAll(nextCategories);

        this._adapterCategories.notifyDataSetChanged();
    }

    @Override
    public void disableWaiting() {
        // Acts only while waiting. It replaces all children with the grid, so later calls change
        // nothing.
        if(_isWaiting) {
            this.removeAllViews();
            this.addView(_gridViewProducts);
            this._isWaiting = false;
        }
    }

    public ArticlesLayoutType getTypeLayout()
    {
        return ArticlesLayoutType.ProductsGridLayout;
    }

    @Override
    public void bindAllResources() {

    }

    @Override
    public void unbindAllResources() {

    }

    protected AFProductsGridLayout(Context context)
    {
        super(context);
    }
}
