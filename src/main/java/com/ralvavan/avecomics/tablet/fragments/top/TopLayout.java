/*
 * Hosts the product grid and a waiting view, with one of them attached at a time. The grid's
 * adapter builds ProductTopGridItem cells over _dataProducts, which TopFragment fills through
 * initializeData and updateData. After each fill and on every size change, the list is padded with
 * nulls so the last row is full, the count depending on how many 230dp columns fit the current
 * width; a resize first strips the old padding. enableWaiting and disableWaiting swap the child,
 * guarded by _isWaiting so repeated calls do nothing.
 */
package com.ralvavan.avecomics.tablet.fragments.top;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.tablet.views.WaitingView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopLayout extends LinearLayout
{
    private GridView _productsGridView;
    /**
     * Column width in pixels from 230dp; it is also the divisor for the row count in
     * completeDataGridView.
     */
    private int _columnWidthGridView;

    private AFGenAdapter<AFDBComicLight> _adapterProducts;

    private TopFragment _controller;

    private List<AFDBComicLight> _dataProducts;

    private WaitingView _waitingView;

    private boolean _isWaiting;

    public TopLayout(Context context, TopFragment controller)
    {
        super(context);
        _controller = controller;
        _adapterProducts = null;
        _isWaiting = false;

        buildUI();
    }

    public void buildUI()
    {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // GridView for products
        _columnWidthGridView = Pixels.convertDipsToPixels(230);
        _productsGridView = new GridView(getContext());
        LinearLayout.LayoutParams paramsProductsGridView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        _productsGridView.setLayoutParams(paramsProductsGridView);
        _productsGridView.setFastScrollEnabled(true);
        _productsGridView.setCacheColorHint(Color.TRANSPARENT);
        _productsGridView.setSelector(android.R.color.transparent);
        // Clicks go to the fragment, which turns the position into a product.
        _productsGridView.setOnItemClickListener(_controller);
        // AUTO_FIT with STRETCH_COLUMN_WIDTH fits as many 230dp columns as the width allows and
        // widens them to fill any remainder.
        _productsGridView.setNumColumns(GridView.AUTO_FIT);
        _productsGridView.setColumnWidth(_columnWidthGridView);
        _productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        _dataProducts = new ArrayList<AFDBComicLight>();
        // The adapter works on this same list, so every change to _dataProducts here must be
        // followed by notifyDataSetChanged.
        _adapterProducts = new AFGenAdapter<AFDBComicLight>(getContext(), _dataProducts, ProductTopGridItem.class);
        _productsGridView.setAdapter(_adapterProducts);

        // Waiting View
        _waitingView = new WaitingView(getContext());
        LinearLayout.LayoutParams paramsWaitingView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        paramsWaitingView.gravity = Gravity.CENTER;
        _waitingView.setLayoutParams(paramsWaitingView);

        // The layout starts in the waiting state; the grid is attached only when disableWaiting
        // runs.
        enableWaiting();
    }

    public void refresh()
    {
        _adapterProducts.notifyDataSetChanged();
    }

    public void initializeData()
    {
        _dataProducts.clear();
        _adapterProducts.notifyDataSetChanged();
    }

    public void updateData(List<AFDBComicLight> products)
    {
        _dataProducts.addAll(products);
        _adapterProducts.notifyDataSetChanged();

        // Before the first layout pass getWidth() is 0, so padding is then skipped and left to
        // onSizeChanged.
        completeDataGridView(getWidth());
    }

    /**
     * Method to fill the end of the gridView
     * to avoid gap
     * @param layoutWidth
     */
    public void completeDataGridView(float layoutWidth)
    {
        if (layoutWidth != 0.0f)
        {
            // Integer division gives whole columns per row; for example 700px / 230px = 3.
            int itemsByRow = (int) (layoutWidth/_columnWidthGridView);
            if (itemsByRow == 0){
                // A width narrower than one column still counts as one column per row.
                itemsByRow = 1;
            }
            int sizeData = _dataProducts.size();
            if (sizeData != 0 && itemsByRow !=0)
            {
                // With 20 items and 3 per row, 20 % 3 = 2 and 3 - 2 = 1 null is added, giving 21
                // cells in 7 full rows; an exact multiple yields itemsByRow and adds nothing.
                int nbItemToCreate = itemsByRow - sizeData % itemsByRow;
                if (nbItemToCreate != itemsByRow)
                {
                    for (int i = 0; i < nbItemToCreate; i++){
                        _dataProducts.add(null);
                    }
                }
            }
        }
        _adapterProducts.notifyDataSetChanged();
    }

    public void removeEmptyDataGridView()
    {
        // The index advances only when nothing is removed, because a removal shifts the next
        // element into slot i.
        for (int i = 0 ; i < _dataProducts.size(); ){
            if (_dataProducts.get(i) == null)
            {
                _dataProducts.remove(i);
            } else {
                i++;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Old padding is removed before recomputing for the new width, so nulls from a previous
        // width don't pile up.
        removeEmptyDataGridView();
        completeDataGridView(w);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void enableWaiting()
    {
        if (!_isWaiting)
        {
            _waitingView.refresh();
            // Clearing all children first keeps only one of the two views attached.
            removeAllViews();
            addView(_waitingView);
            _isWaiting = true;
        }
    }

    public void disableWaiting()
    {
        if (_isWaiting)
        {
            removeAllViews();
            addView(_productsGridView);
            _isWaiting = false;
        }
    }
}
