/*
 * Shows the points screen: a library bar stacked above a points layout whose behaviour is driven
 * by an AvePointsController. buildContentView creates both views, then onCreate wraps the already
 * built points layout in the controller and initializes it. The bind and unbind hooks forward to
 * that controller, and the other base-class hooks are left empty.
 */
package com.ralvavan.avecomics.phone.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.component.avepoints.AvePointsController;
import com.ralvavan.avecomics.component.avepoints.AvePointsLayout;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.avecomics.phone.store.view.AFLibraryBar;
import com.ralvavan.framework.utils.view.Pixels;

public class AFAvePointsActivity extends AFBaseActivity {

	private AvePointsLayout _priceLayout;
	private AFLibraryBar _libraryBar;
	private AvePointsController _priceController;

	/* (non-Javadoc)
	 * @see com.ralvavan.avecomics.phone.AFBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// _priceLayout is assigned only in buildContentView, so that method must have run before
		// this line or the controller is given null.
		_priceController = new AvePointsController(_priceLayout);
		_priceController.initialize();
	}
	
	/* (non-Javadoc)
	 * @see com.ralvavan.avecomics.phone.AFBaseActivity#buildContentView()
	 */
	@Override
	public View buildContentView() {
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		_priceLayout = new AvePointsLayout(this);
		
		// One 8-dip margin is converted to pixels so it keeps the same physical size on screens of
		// any density, and it is applied on all four sides of the points layout.
		int margin = Pixels.convertDipsToPixels(8);
		LinearLayout.LayoutParams paramsPriceLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		paramsPriceLayout.setMargins(margin, margin, margin, margin);
		_priceLayout.setLayoutParams(paramsPriceLayout);

		
		_libraryBar = new AFLibraryBar(this);
		_libraryBar.removeBottomBar();
		
		LinearLayout.LayoutParams paramsLibraryBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_libraryBar.setLayoutParams(paramsLibraryBar);
		
		// The order of addView sets the stacking: the bar, sized to its content, sits on top, and
		// the points layout below it takes the remaining height.
		rootLayout.addView(_libraryBar);
		rootLayout.addView(_priceLayout);
		
		return rootLayout;
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.ralvavan.avecomics.phone.AFBaseActivity#updateUI(com.ralvavan.avecomics.dal.database.model.AFItemTagged)
	 */
	@Override
	protected void updateUI(AFItemTagged itemTagged) {
	}

	/* (non-Javadoc)
	 * @see com.ralvavan.avecomics.phone.AFBaseActivity#notifyApplicationReady()
	 */
	@Override
	protected void notifyApplicationReady() {	
	}

	/* (non-Javadoc)
	 * @see com.ralvavan.avecomics.phone.AFBaseActivity#freeMemory()
	 */
	@Override
	protected void freeMemory() {
	}

	/* (non-Javadoc)
	 * @see com.ralvavan.avecomics.phone.AFBaseActivity#refresh()
	 */
	@Override
	protected void refresh() {
	}
	
	@Override
	protected void bindAllResources(){
		// This depends on onCreate having run, since _priceController is only created there; the
		// unbind hook below has the same requirement.
		_priceController.bindAllResources();
	}
	
	@Override
	protected void unbindAllResources(){
		_priceController.unbindAllResources();
	}
}
