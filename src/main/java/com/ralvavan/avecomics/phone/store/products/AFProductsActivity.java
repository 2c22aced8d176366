/*
 * Hosts a product listing screen by delegating all content and lifecycle work to one
 * AFProductsController. buildContentView creates the controller, with multiple cell backgrounds
 * switched on, and places its view in a vertical layout. updateUI then passes the chosen category
 * to it. Every other override only forwards to the controller, and does nothing while the
 * controller has not been built yet.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFBaseActivity;

public class AFProductsActivity extends AFBaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Created in buildContentView. Until that runs it is null, which is why every forwarding
	 * method checks it first.
	 */
	private AFProductsController _productsController;

	@Override
	protected View buildContentView()
	{
        Log.e("AFStoreCategoriesActivity", "buildContentView()");
        LinearLayout storeLayout = new LinearLayout(this);
        storeLayout.setOrientation(LinearLayout.VERTICAL);
                
        // Content of the store
        LinearLayout.LayoutParams paramsContentStore = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        // With weight 1 in a vertical LinearLayout, the controller's view takes all leftover
        // height even though its own height is WRAP_CONTENT.
        paramsContentStore.weight = 1;
        _productsController = new AFProductsController(this, AFAppUtils.getStoreDataManager(this), true);
        storeLayout.addView(_productsController.getView(), paramsContentStore);
		return storeLayout;
	}

	@Override
	protected void refresh()
	{
        if(_productsController != null)
        {
            _productsController.refresh();
        }

	}

	@Override
	protected void updateUI(AFItemTagged itemTagged)
	{
		if(_productsController != null)
		{
			// Replaces the list contents: the controller rebuilds its layout and header for this
			// item's section and starts a new database load.
			_productsController.updateForCategory(itemTagged);
		}
	}

	@Override
	protected void freeMemory()
	{
		if(_productsController != null)
		{
			_productsController.freeMemory();
		}

	}
	
	@Override
	protected void onPause()
	{
		if(_productsController != null)
		{
			// The controller pauses its banner before the base activity's own pause handling runs.
			_productsController.onPause();
		}
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		if(_productsController != null)
		{
			// The controller resumes its banner before the base activity's own resume handling
			// runs.
			_productsController.onResume();
		}

		super.onResume();
	}

    @Override
    protected void notifyApplicationReady() {
        if(_productsController != null)
        {
            // Lets the controller hide its waiting state once the application is ready, provided
            // its data has already arrived.
            _productsController.notifyApplicationReady();
        }
    }

	@Override
    protected void bindAllResources()
	{
		if(_productsController != null)
		{
			_productsController.bindAllResources();
		}
	}
	
    @Override
    protected void unbindAllResources()
    {
        if(_productsController != null)
        {
        	_productsController.unbindAllResources();
        }
    }

}
