/*
 * Abstract base for product-screen panels: it keeps the controller for subclasses and calls
 * buildUI from the constructor, before subclass fields are initialized, which here only sets a
 * white background.
 */
package com.ralvavan.avecomics.tablet.store.product;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

public abstract class AFProductRegionView extends LinearLayout
{
	protected AFProductController _articleController;
	
	public AFProductRegionView(Context context, AFProductController articleController)
	{
		super(context);
		_articleController = articleController;
		buildUI();
	}
	
	protected AFProductController getProductController()
	{
		return _articleController;
	}
	
	protected void buildUI()
	{
		setBackgroundColor(Color.WHITE);
	}
	
}
