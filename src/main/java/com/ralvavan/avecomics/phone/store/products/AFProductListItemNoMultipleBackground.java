/*
 * Reuses the product row but gives every list position the same middle drawable, then removes the
 * padding the parent set for the row's position.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.content.Context;

import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFItemOptimized;

public class AFProductListItemNoMultipleBackground extends AFProductListItem {

	public AFProductListItemNoMultipleBackground(Context context) {
		super(context);

	}
	
	@Override
	protected void buildUI() {
		super.buildUI();
		setMultipleBackground(R.drawable.avecomics_phone_productcell_middle_withoutpad, R.drawable.avecomics_phone_productcell_middle_withoutpad, R.drawable.avecomics_phone_productcell_middle_withoutpad, R.drawable.avecomics_phone_productcell_middle_withoutpad);
	}
	
	@Override
	public void setItemPosition(AFItemOptimized.ItemPosition itemPosition, int reelPosition) {
		super.setItemPosition(itemPosition, reelPosition);
		// Runs after the parent so the zero padding overrides its position-based values.
		this.setPadding(0, 0, 0, 0);
	}
}
