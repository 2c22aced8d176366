/*
 * Holds the product grid for the featured tab and swaps between it and a waiting view. The grid's
 * adapter reads the same _dataProducts list this layout edits, so every change is followed by
 * notifyDataSetChanged. Loaded items are padded with null entries so the last row is full. Those
 * fillers are removed and worked out again whenever data arrives or the size changes. The
 * controller fragment receives the grid clicks and calls initializeData, updateData and
 * disableWaiting.
 */
package com.ralvavan.avecomics.tablet.fragments.featured;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.tablet.views.WaitingView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class FeaturedLayout extends LinearLayout {

	private GridView _productsGridView;

	private AFGenAdapter<AFDBComicLight> _adapterProducts;
	private List<AFDBComicLight> _dataProducts;

	private FeaturedFragment _controller;

	/**
	 * Target column width in pixels, converted from 350 dp; also used to estimate how many columns
	 * fit when the last row is padded.
	 */
	private int _columnWidthGridView;

	/**
	 * True while the waiting view is the only child; it guards enableWaiting and disableWaiting so
	 * each swap happens once.
	 */
	private boolean _isWaiting;

	private WaitingView _waitingView;
	
	
	public FeaturedLayout(Context context, FeaturedFragment controller) {
		super(context);

		_controller = controller;

		_adapterProducts = null;
		_isWaiting = false;

		buildUI();
	}

	public void buildUI() {

		setOrientation(VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		_columnWidthGridView = Pixels.convertDipsToPixels(350);

		// _productsGridView
		_productsGridView = new GridView(getContext());
		LinearLayout.LayoutParams paramsProductsGridView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		_productsGridView.setLayoutParams(paramsProductsGridView);
		_productsGridView.setFastScrollEnabled(true);
		_productsGridView.setCacheColorHint(0);
		_productsGridView.setSelector(android.R.color.transparent);
		_productsGridView.setOnItemClickListener(_controller);
		// AUTO_FIT with a fixed column width lets the grid choose the column count, which
		// completeDataGridView estimates from the width.
		_productsGridView.setNumColumns(GridView.AUTO_FIT);
		_productsGridView.setColumnWidth(_columnWidthGridView);
		_productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		_dataProducts = new ArrayList<AFDBComicLight>();
		_adapterProducts = new AFGenAdapter<AFDBComicLight>(getContext(),
				_dataProducts, ProductFeaturedGridItem.class);

		_productsGridView.setAdapter(_adapterProducts);

		// _waitingView
		_waitingView = new WaitingView(getContext());
		LinearLayout.LayoutParams paramsWaitingView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		paramsWaitingView.gravity = Gravity.CENTER;
		_waitingView.setLayoutParams(paramsWaitingView);
		
		// The layout starts with only the waiting view attached; the grid appears after
		// disableWaiting.
		enableWaiting();


	}

	public void bindAllResources(){
		_waitingView.bindAllResources();

		// Reaches only the item views the grid currently holds as children, not one view per data
		// entry.
		for (int i = 0; i < _productsGridView.getChildCount(); i++) {
			View viewCell = _productsGridView.getChildAt(i);

			if (viewCell instanceof ProductFeaturedGridItem){
				ProductFeaturedGridItem itemGrid = (ProductFeaturedGridItem) viewCell;
				itemGrid.bindAllResources();
			}
		}
	}
	public void unbindAllResources(){

		_waitingView.unbindAllResources();

		for (int i = 0; i < _productsGridView.getChildCount(); i++) {
			View viewCell = _productsGridView.getChildAt(i);

			if (viewCell instanceof ProductFeaturedGridItem){
				ProductFeaturedGridItem itemGrid = (ProductFeaturedGridItem) viewCell;
				itemGrid.unbindAllResources();
			}
		}
	}

	public void refresh() {
		_adapterProducts.notifyDataSetChanged();
	}

	/****** GridView Product Management ******/

	public void initializeData() {
		// Clears the list but leaves the current child in place, so the waiting view is not shown
		// again here.
		_dataProducts.clear();
		_adapterProducts.notifyDataSetChanged();
	}

	public void updateData(List<AFDBComicLight> nextCategories) {
		// Fillers are stripped first so new items follow the real ones and not the nulls. getWidth
		// is 0 before the first layout pass, and then no padding is added until onSizeChanged.
		removeEmptyDataGridView();
		_dataProducts.addAll(nextCategories);
		completeDataGridView(getWidth());
		_adapterProducts.notifyDataSetChanged();
	}

	/** Fill the empty cells of the last grid row **/
	public void completeDataGridView(float width) {
		// Appends nulls until the item count is a multiple of the column count. Example: a width
		// of 1000 px with 350 px columns gives 2 columns, and 5 items leave a rest of 1, so 1 null
		// is added for 6 cells. With 4 items the rest is 0, nbrAddedCells equals the column count,
		// and nothing is added. A width narrower than one column counts as one column.
		if (width != 0) {
			int nbrColumns = (int) (width / _columnWidthGridView);

			if (nbrColumns == 0) {
				nbrColumns = 1;
			}

			int nbrCells = _dataProducts.size();

			if (nbrCells != 0 && nbrColumns != 0) {
				int rest = (int) ((float) nbrCells % (float) nbrColumns);
				int nbrAddedCells = nbrColumns - rest;

				if (nbrAddedCells != nbrColumns) {

					for (int i = 0; i < nbrAddedCells; i++) {
						_dataProducts.add(null);
					}

				}
			}

		}

		_adapterProducts.notifyDataSetChanged();
	}

	/** Remove the empty cells of the grid view **/
	public void removeEmptyDataGridView() {
		int i = 0;
		// The index moves on only past non-null entries, because a removal shifts the next element
		// into the current slot.
		while (i < _dataProducts.size()) {
			if (_dataProducts.get(i) == null) {
				_dataProducts.remove(i);
			} else {
				i++;
			}
		}
	}

	/**
	 * Listener for size change of the gridview / call to complete / remove of
	 * cell
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Old fillers are removed before padding for the new width, so the count rests on real
		// items only.
		removeEmptyDataGridView();
		completeDataGridView(w);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/******** Waiting Layout ********/

	public void enableWaiting() {
		if (!_isWaiting) {
			_waitingView.refresh();
			// removeAllViews detaches the grid, so only one of the two views is shown at a time.
			this.removeAllViews();
			this.addView(_waitingView);
			_isWaiting = true;
		}

	}

	public void disableWaiting() {
		if (_isWaiting) {
			this.removeAllViews();
			this.addView(_productsGridView);
			_isWaiting = false;
		}
	}

}
