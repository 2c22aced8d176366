package com.ralvavan.avecomics.phone.store.product;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.ralvavan.glLibrary.R;

/**
 * AFProductRegionView is an abstract base class for the sub elements of the product screen.
 */
public abstract class AFProductRegionView extends LinearLayout {
	
	protected AFProductController _articleController;

	public AFProductRegionView(Context context, AFProductController productController) {
		super(context);
		_articleController = productController;
		
		// buildUI runs inside this constructor, before subclass fields are initialised. Overrides
		// must not depend on subclass field initialisers.
		buildUI();
	}
	
	protected AFProductController getProductController() {
    	return _articleController;
    }
    
	/**
	 * Called to build UI elements
	 */
	protected void buildUI() {
		// Overrides should call super.buildUI() to keep this background.
		this.setBackgroundDrawable(buildBackgroundDrawable());
	}
	
	/**
	 * Called to build Background
	 * @return {@link Drawable} used as background
	 */
	protected Drawable buildBackgroundDrawable() {
	    return getResources().getDrawable(R.drawable.avecomics_phone_rounded_alone);
	}
	
}
