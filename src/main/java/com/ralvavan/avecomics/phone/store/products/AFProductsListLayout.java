/*
 * Shows a vertical, scrolling list of comic items inside a layout that swaps between a loading
 * indicator and the list. buildUI wires a ListView to an adapter backed by _dataProducts, and
 * gives the list header and footer wrapper layouts whose contents can be replaced later. Item
 * clicks and scroll events go to the controller. The layout starts in the waiting state; callers
 * fill data through initializeData and updateData, then call disableWaiting to show the list.
 * _isWaiting records which of the two views is the single child, so repeated enable or disable
 * calls change nothing.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.phone.store.view.AFWaitingView;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Specific {@link LinearLayout} for the Products.<BR>
 * Here use a {@link ListView} to display the list of Products
 *      
 */
public class AFProductsListLayout extends LinearLayout implements AFIProductsLayout
{
    /**
     * Receives item clicks and scroll events from the list, and decides which row class the
     * adapter uses.
     */
    private AFProductsController _productsController;
    
    private ListView _productsListView;
    /**
     * Backing list shared with the adapter; every change to it must be followed by
     * notifyDataSetChanged so the list redraws.
     */
    private List<AFDBComicLight> _dataProducts;
    private AFGenAdapter<AFDBComicLight> _adapterProducts;
    /**
     * Empty wrapper added once as the list header; setHeaderView swaps its content, so the list's
     * header never has to be removed and re-added.
     */
    private LinearLayout _headerListViewProducts;
    private LinearLayout _footerListViewProducts;
    
    private AFWaitingView _waitingView;
    /**
     * True while _waitingView is this layout's only child, false while the list is shown.
     */
    private boolean _isWaiting;
    
	/**
	 * Constructs a new instance of the {@link AFProductsListLayout} using the specified {@link Context} and controller.
	 * @param context {@link Context}
	 * @param controller the controller of this layout
	 */
	public AFProductsListLayout(Context context, AFProductsController controller)
	{
		super(context);
		
		_productsController = controller;
		_adapterProducts = null;
		// Set before buildUI because buildUI ends with enableWaiting, which checks this flag.
		_isWaiting = false;
		
		buildUI();
	}
	
    public void buildUI()
    {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0x00000000);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        _headerListViewProducts = new LinearLayout(getContext());
        _headerListViewProducts.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        _footerListViewProducts = new LinearLayout(getContext());
        _footerListViewProducts.setGravity(Gravity.CENTER);
        _footerListViewProducts.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        _productsListView = new ListView(getContext());
        _productsListView.setFastScrollEnabled(true);
        _productsListView.setCacheColorHint(0x00000000);
        _productsListView.setSelector(android.R.color.transparent);
        _productsListView.setDividerHeight(0);
        _productsListView.setOnItemClickListener(_productsController);
        _productsListView.setOnScrollListener(_productsController);
        
        // Header and footer are added before setAdapter, which older ListView versions require.
        _productsListView.addHeaderView(_headerListViewProducts);
        _productsListView.addFooterView(_footerListViewProducts);
        
        LinearLayout.LayoutParams paramsCategoriesList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);    
        _productsListView.setLayoutParams(paramsCategoriesList);
        
        _dataProducts = new ArrayList<AFDBComicLight>();
        
        // With the flag set, rows are AFProductListItem; otherwise the adapter builds
        // AFProductListItemNoMultipleBackground rows over the same data list.
        if(_productsController.isCellMultipleBackground())
        {
            _adapterProducts = new AFGenAdapter<AFDBComicLight>(getContext(), _dataProducts, AFProductListItem.class);
        }
        else
        {
            _adapterProducts = new AFGenAdapter<AFDBComicLight>(getContext(), _dataProducts, AFProductListItemNoMultipleBackground.class);
        }
        _productsListView.setAdapter(_adapterProducts);

        _waitingView  = new AFWaitingView(getContext());
        LinearLayout.LayoutParams paramsWaitingView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        paramsWaitingView.gravity = Gravity.CENTER;
        _waitingView.setLayoutParams(paramsWaitingView);
        
        // Leaves the layout showing the waiting view, so the list stays hidden until
        // disableWaiting is called.
        enableWaiting();
    }

    /* (non-Javadoc)
     * @see com.ralvavan.avecomics.phone.store.products.AFIProductsLayout#refresh()
     */
    @Override
    public void refresh()
    {
        _adapterProducts.notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see com.ralvavan.avecomics.phone.store.products.AFIProductsLayout#initializeData()
     */
    @Override
    public void initializeData()
    {
        // Empties the shared list in place, keeping the same instance the adapter holds.
        _dataProducts.clear();
        _adapterProducts.notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see com.ralvavan.avecomics.phone.store.products.AFIProductsLayout#setHeaderView(android.view.View)
     */
    @Override
    public void setHeaderView(View headerView)
    {
        // Clearing first keeps at most the one given view inside the header wrapper; the footer
        // wrapper below works the same way.
        _headerListViewProducts.removeAllViews();
        _headerListViewProducts.addView(headerView);
    }

    /* (non-Javadoc)
     * @see com.ralvavan.avecomics.phone.store.products.AFIProductsLayout#setFooterView(android.view.View)
     */
    @Override
    public void setFooterView(View footerView)
    {
        _footerListViewProducts.removeAllViews();
        _footerListViewProducts.addView(footerView);
    }

    /* (non-Javadoc)
     * @see com.ralvavan.avecomics.phone.store.products.AFIProductsLayout#updateData(java.util.List)
     */
    @Override
    public void updateData(List<AFDBComicLight> nextCategories)
    {
        // Appends after the rows already shown rather than replacing them; call initializeData
        // first to start over.
        _dataProducts.addAll(nextCategories);
        _adapterProducts.notifyDataSetChanged();
    }

    public void enableWaiting()
    {
        // The guard makes repeated calls do nothing; the waiting view is refreshed only when it
        // actually becomes visible.
        if(!_isWaiting)
        {
            _waitingView.refresh();
            this.removeAllViews();
            this.addView(_waitingView);
            _isWaiting = true;
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.avecomics.phone.store.products.AFIProductsLayout#disableWaiting()
     */
    @Override
    public void disableWaiting()
    {
        if(_isWaiting)
        {
            this.removeAllViews();
            this.addView(_productsListView);
            
            // The waiting view's drawable is released only after the view has been taken off
            // screen.
            _waitingView.unbindDrawable();
            _isWaiting = false;
        }
    }

    public ArticlesLayoutType getTypeLayout()
    {
        return ArticlesLayoutType.ProductsListLayout;
    }

    /* (non-Javadoc)
     * @see com.ralvavan.avecomics.phone.store.products.AFIProductsLayout#bindAllResources()
     */
    @Override
    public void bindAllResources()
    {
        _waitingView.bindAllResources();
        
        View viewCell = null;
        
        // Visits only rows currently attached to the ListView, and binds only those that are
        // AFProductListItem instances; the header and footer wrappers fail the instanceof test.
        for (int i = 0; i < _productsListView.getChildCount(); i++)
        {
            viewCell = _productsListView.getChildAt(i);
            if(viewCell instanceof AFProductListItem)
            {
                ((AFProductListItem)viewCell).bindAllResources();
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralvavan.avecomics.phone.store.products.AFIProductsLayout#unbindAllResources()
     */
    @Override
    public void unbindAllResources()
    {
        // Mirrors bindAllResources, releasing the waiting view first and then each attached
        // AFProductListItem row.
        _waitingView.unbindAllResources();
        
        View viewCell = null;
        
        for (int i = 0; i < _productsListView.getChildCount(); i++)
        {
            viewCell = _productsListView.getChildAt(i);
            if(viewCell instanceof AFProductListItem)
            {
                ((AFProductListItem)viewCell).unbindAllResources();
            }
        }
    }
}
