package com.ralvavan.avecomics.phone.store.products;

import android.view.View;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;

import java.util.List;

/**
 * Contract shared by the product layouts; ArticlesLayoutType selects between the list and grid
 * forms.
 */
public interface AFIProductsLayout {

	enum ArticlesLayoutType {
		ProductsListLayout, 
		ProductsGridLayout
	}

	/**
	 * Refresh the layout
	 */
	void refresh();

	void setHeaderView(View headerView);

	void setFooterView(View footerView);

	/**
	 * Initialize the layout data.
	 */
	void initializeData();

	/**
	 * Called with the comics to display.
	 */
	void updateData(List<AFDBComicLight> listComics);

	/**
	 * Bind all resources
	 */
	void bindAllResources();

	/**
	 * unbind all resources
	 */
	public void unbindAllResources();

	/**
	 * This will disable waiting UI, after being enabled
	 */
	void disableWaiting();

}
