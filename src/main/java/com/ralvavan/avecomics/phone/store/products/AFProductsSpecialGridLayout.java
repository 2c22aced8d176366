/*
 * Shows comics two per row by grouping incoming items into row lists that a grid adapter renders
 * inside a ListView. It shares the waiting-versus-list swap of the single-column layout: the
 * layout starts with the waiting view, and disableWaiting replaces it with the list. The
 * controller is passed to the adapter rather than set as the ListView's click or scroll listener.
 * Data lives in _dataProducts as a list of rows, and every change to it is followed by
 * notifyDataSetChanged.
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
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFGenGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class AFProductsSpecialGridLayout extends LinearLayout implements AFIProductsLayout
{
    private AFProductsController _categoriesController;
    
    private ListView _productsListView;
    /**
     * Each inner list is one row of exactly two slots; a slot with no comic holds null.
     */
    private List<List<AFDBComicLight>> _dataProducts;
    private AFGenGridAdapter<AFDBComicLight> _adapterCategories;
    private LinearLayout _headerListViewProducts;
    
    private AFWaitingView _waitingView;
    private boolean _isWaiting;
    
	public AFProductsSpecialGridLayout(Context context, AFProductsController controller)
	{
		super(context);
		
		_categoriesController = controller;
		_adapterCategories = null;
		// Set before buildUI because its final enableWaiting call checks the flag.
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
        
        _productsListView = new ListView(getContext());
        _productsListView.setCacheColorHint(0x00000000);
        _productsListView.setSelector(android.R.color.transparent);
        _productsListView.setDividerHeight(0);
        
        _productsListView.addHeaderView(_headerListViewProducts);
        
        LinearLayout.LayoutParams paramsCategoriesList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);    
        // Puts 8 dp of horizontal margin on each side of the list; Pixels converts it to pixels
        // for the current screen.
        int marginLeftRight = Pixels.convertDipsToPixels(8);
        paramsCategoriesList.setMargins(marginLeftRight, 0, marginLeftRight, 0);
        _productsListView.setLayoutParams(paramsCategoriesList);
        
        _dataProducts = new ArrayList<List<AFDBComicLight>>();
        
        // Receives the controller, so the adapter is the one place this layout hands the
        // controller on to its cells.
        _adapterCategories = new AFGenGridAdapter<AFDBComicLight>(getContext(), _dataProducts, AFProductSpecialGridItem.class, _categoriesController);
        _productsListView.setAdapter(_adapterCategories);

        _waitingView  = new AFWaitingView(getContext());
        LinearLayout.LayoutParams paramsWaitingView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        paramsWaitingView.gravity = Gravity.CENTER;
        _waitingView.setLayoutParams(paramsWaitingView);
        
        // Shows the waiting view until disableWaiting is called.
        enableWaiting();
    }

    @Override
    public void refresh()
    {
        _adapterCategories.notifyDataSetChanged();
    }

    @Override
    public void initializeData()
    {
        _dataProducts.clear();
        _adapterCategories.notifyDataSetChanged();
    }

    @Override
    public void setHeaderView(View headerView)
    {
        // Views are added without clearing the header first, so each call places another view
        // after the previous ones.
        _headerListViewProducts.addView(headerView);
    }

    @Override
    public void setFooterView(View footerView)
    {
        // not used
    }

    @Override
    public void updateData(List<AFDBComicLight> nextCategories)
    {
        // Items are cut into rows of this many slots. With five items a to e, i=0, 2 and 4 each
        // start a new row and push the finished one, giving [a,b], [c,d], then [e] padded to
        // [e,null].
        int nbrColumns = 2;
        List<AFDBComicLight> comics = new ArrayList<AFDBComicLight>();
        for(int i = 0; i < nextCategories.size(); i++)
        {
            if(i % nbrColumns == 0)
            {
                // At i = 0 there is no finished row to push yet.
                if(i != 0)
                {
                    _dataProducts.add(comics);
                }
                    
                comics = new ArrayList<AFDBComicLight>();
            }
                
            comics.add(nextCategories.get(i));
        }
        
        // Pads the last, possibly partial, row with nulls so every row has nbrColumns slots.
        for(int i = comics.size(); i < nbrColumns; i++)
        {
            comics.add(null);
        }
        
        // Each call starts fresh rows, so a partial row from an earlier call is not filled: adding
        // 3 then 3 items yields [a,b], [c,null], [d,e], [f,null].
        _dataProducts.add(comics);
        _adapterCategories.notifyDataSetChanged();
    }

    public void enableWaiting()
    {
        if(!_isWaiting)
        {
            _waitingView.refresh();
            this.removeAllViews();
            this.addView(_waitingView);
            _isWaiting = true;
        }
    }

    @Override
    public void disableWaiting()
    {
        if(_isWaiting)
        {
            this.removeAllViews();
            this.addView(_productsListView);
            
            _waitingView.unbindDrawable();
            _isWaiting = false;
        }
    }
    
    public ArticlesLayoutType getTypeLayout()
    {
        return ArticlesLayoutType.ProductsGridLayout;
    }

    @Override
    public void bindAllResources()
    {
        _waitingView.bindAllResources();
        
        View viewCell = null;
        
        // Binds only attached rows that are AFProductSpecialGridItem instances; the header wrapper
        // fails the instanceof test and is skipped.
        for (int i = 0; i < _productsListView.getChildCount(); i++)
        {
            viewCell = _productsListView.getChildAt(i);
            if(viewCell instanceof AFProductSpecialGridItem)
            {
                ((AFProductSpecialGridItem)viewCell).bindAllResources();
            }
        }
    }
    
    @Override
    public void unbindAllResources()
    {
        _waitingView.unbindAllResources();
        
        View viewCell = null;
        
        for (int i = 0; i < _productsListView.getChildCount(); i++)
        {
            viewCell = _productsListView.getChildAt(i);
            if(viewCell instanceof AFProductSpecialGridItem)
            {
                ((AFProductSpecialGridItem)viewCell).unbindAllResources();
            }
        }
    }
}
