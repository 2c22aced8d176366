/*
 * Shows a store grid of comics inside a vertical layout that holds either a waiting view or the
 * grid, never both. enableWaiting and disableWaiting swap which of the two is attached. New data
 * goes through initializeWithData. The grid fades out, and when that fade ends the pending list
 * replaces the shown list, empty cells are added to fill the last row, and the grid fades back in.
 * On a size change the padding is stripped and rebuilt for the new width, because the column count
 * depends on it.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.tablet.views.WaitingView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoreProductsLayout extends LinearLayout implements Animation.AnimationListener
{
  	private WaitingView _waitingView;
  	
  	//store products
    private GridView _productsGridView;
    private StoreProductsFragment _storeController;
  	/**
  	 * Tells which child is attached, so repeated enableWaiting or disableWaiting calls do not
  	 * re-add a view.
  	 */
  	private boolean _isWaiting;
  	
  	private List<AFDBComicLight> _dataProducts;
    /**
     * Holds incoming products while the fade-out runs; they reach _dataProducts only in
     * onAnimationEnd.
     */
    private List<AFDBComicLight> _nextProducts;
    private AFGenAdapter<AFDBComicLight> _adapterProducts;
    
    //column width
    private int _columnWidthGridView;
	
	public StoreProductsLayout(Context context, StoreProductsFragment controller)
	{
		super(context);
		_storeController = controller;
		_adapterProducts = null;
		
		_isWaiting = false;
		
		buildUI();
	}
	
	public void buildUI()
	{
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //grid view
        _columnWidthGridView = Pixels.convertDipsToPixels(150);

        //init data
        _productsGridView = new GridView(getContext());
        LayoutParams paramsProductsGridView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _productsGridView.setLayoutParams(paramsProductsGridView);
        _productsGridView.setFastScrollEnabled(true);
        _productsGridView.setCacheColorHint(Color.TRANSPARENT);
        _productsGridView.setSelector(android.R.color.transparent);
        // Item clicks go straight to the fragment, which must therefore be an OnItemClickListener.
        _productsGridView.setOnItemClickListener(_storeController);
        // AUTO_FIT with a fixed column width and STRETCH_COLUMN_WIDTH fits as many 150dp columns
        // as the width allows, then widens them to fill the row.
        _productsGridView.setNumColumns(GridView.AUTO_FIT);
        _productsGridView.setColumnWidth(_columnWidthGridView);
        _productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        
        _dataProducts = new ArrayList<AFDBComicLight>();
        _nextProducts = new ArrayList<AFDBComicLight>();
        
    	// The adapter gets the same list object that this class later edits in place, followed by
    	// notifyDataSetChanged.
    	_adapterProducts = new AFGenAdapter<AFDBComicLight>(getContext(), _dataProducts, StoreProductGridItem.class);
    	
        // Set the adapter
        _productsGridView.setAdapter(_adapterProducts);
        
        //waiting view
		_waitingView = new WaitingView(getContext());
		
		LayoutParams paramsWaitingView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsWaitingView.gravity=Gravity.CENTER;
		_waitingView.setLayoutParams(paramsWaitingView);

		// The layout starts in the waiting state, so the grid is attached only after
		// disableWaiting.
		enableWaiting();
	}

    public void setUserLibrary(boolean isUserLibrary)
    {
        if (isUserLibrary)
        {
            // Only true swaps the cell type, to LibraryProductGridItem, over the same list; false
            // keeps the current adapter.
            _adapterProducts = new AFGenAdapter<AFDBComicLight>(getContext(), _dataProducts, LibraryProductGridItem.class);

            // Set the adapter
            _productsGridView.setAdapter(_adapterProducts);
        }
    }
    public void refresh()
    {
        _adapterProducts.notifyDataSetChanged();
    }
	
	public void initializeWithData(List<AFDBComicLight> nextProducts)
	{
        _nextProducts.clear();
        // The elements are copied, so later changes to the caller's list do not alter the pending
        // data.
        _nextProducts.addAll(nextProducts);

        startOutAlphaAnimation();
	}
    /** Store Products transition **/

    public void startOutAlphaAnimation()
    {
        AlphaAnimation _outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        _outAlphaAnimation.setDuration(375);
        // fillAfter keeps the grid at alpha 0 after the fade, so old items stay hidden until the
        // fade-in starts.
        _outAlphaAnimation.setFillAfter(true);
        // With this class as listener, the end of the fade-out triggers the data swap in
        // onAnimationEnd.
        _outAlphaAnimation.setAnimationListener(this);
        _productsGridView.startAnimation(_outAlphaAnimation);
    }

    public void startInAlphaAnimation()
    {
        AlphaAnimation _inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        _inAlphaAnimation.setDuration(375);
        _inAlphaAnimation.setFillAfter(true);
        // No listener is set here, so onAnimationEnd runs only for the fade-out.
        _productsGridView.startAnimation(_inAlphaAnimation);
    }
	
	public void completeDataGridView(float width)
	{
		if(width != 0)
		{
			// Integer truncation sets the column count: an 800 px width with 300 px columns gives
			// 2 columns.
			int nbrColumns = (int)(width/_columnWidthGridView);
			
			int nbrCells = _dataProducts.size();
			
			if(nbrCells != 0 && nbrColumns != 0)
			{
				// With 7 products in 3 columns, 7 % 3 = 1, so 3 - 1 = 2 null cells are added to
				// make 9.
				int currentColumn = (nbrCells % nbrColumns);
				
				int nbrAddedCells = nbrColumns - currentColumn;
				
				// A full last row (for example 6 % 3 = 0) gives nbrAddedCells equal to nbrColumns,
				// and nothing is added.
				if(nbrAddedCells != nbrColumns)
				{
					for(int i = 0; i < nbrAddedCells; i++)
					{
						_dataProducts.add(null);
					}
				}
			}
			
			_adapterProducts.notifyDataSetChanged();
		}
		else
		{
			// A zero width, as before layout, skips padding but still refreshes the grid.
			_adapterProducts.notifyDataSetChanged();
		}
	}
	
	public void removeEmptyDataGridView()
	{
		// The index moves only when nothing was removed, because remove shifts the next element
		// into the current slot.
		for(int index = 0; index < _dataProducts.size();)
		{
			AFDBComicLight item = _dataProducts.get(index);
			if(item == null)
			{
				_dataProducts.remove(index);
			}
			else
			{
				index++;
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Old padding is removed first, since it was computed for the previous width.
		removeEmptyDataGridView();
		completeDataGridView(w);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	
	/** Waiting **/
	public void enableWaiting()
	{
		if(!_isWaiting)
		{
			_waitingView.refresh();
			
			// Clearing all children before adding keeps exactly one child attached.
			this.removeAllViews();
			
			this.addView(_waitingView);
			
			_isWaiting = true;
		}
	}
	
	public void disableWaiting()
	{
		if(_isWaiting)
		{
			this.removeAllViews();

			this.addView(_productsGridView);
			
			_isWaiting = false;
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
        _dataProducts.clear();
        _dataProducts.addAll(_nextProducts);

        _adapterProducts.notifyDataSetChanged();

        // Padding uses the current width; when that width is 0, no cells are added.
        completeDataGridView(this.getWidth());

        startInAlphaAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		
	}
}
