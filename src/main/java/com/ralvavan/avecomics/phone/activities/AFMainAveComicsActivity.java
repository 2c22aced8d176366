/*
 * Acts as a launch step that opens the right store screen and then gets out of the way. onCreate
 * may run the error reporter check and parses an item from the "InitWithItem" extra. The first
 * onResume picks the target activity from that item's tag section and starts it, and hasLaunched
 * makes any later resume finish this activity instead.
 */
package com.ralvavan.avecomics.phone.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvavan.AFDebugTools.AFAveErrorReporter;
import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.store.categories.AFCategoriesActivity;
import com.ralvavan.avecomics.phone.store.products.AFProductsActivity;
import com.ralvavan.glLibrary.R;

import org.json.JSONObject;

/**
 * It's used to decide which section to load, depending to the intent data (if any)
 */
public class AFMainAveComicsActivity extends Activity {
	
	private boolean hasLaunched = false;
	private AFItemTagged _itemTagged;
	Bundle params;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!hasLaunched) {
			
			AFAveErrorReporter errorReporter = AFAveErrorReporter.getInstance(getApplicationContext(), getString(R.string.avecomics_phone_app_name));
			errorReporter.CheckErrorAndSendMail(this);
		}


		Intent intent = getIntent();
		
		params = intent.getExtras();
		
		// A missing extra, or JSON that fails to parse, leaves _itemTagged null, which later
		// routes to the products screen with no extras forwarded.
		if(params !=null && params.containsKey("InitWithItem")) {
			try {
				String itemJSON = intent.getExtras().getString("InitWithItem");
				_itemTagged = new AFItemTagged(new JSONObject(itemJSON));
			} catch (Exception e) {
				Log.w("AFBaseActivity", "Error parsing JSON item.");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (hasLaunched)
			finish();
		else
			launchSuitableSection();
	}
	
	private void launchSuitableSection() {
		Intent i = null;
		
		// Featured, library and top-20 tags open the products screen with the original extras,
		// "AFStoreTab" opens categories with them, and any other tag opens products without
		// extras.
		if (_itemTagged == null)
			i = new Intent(this, AFProductsActivity.class);
		else if (_itemTagged.getTagSection().equals("AFStoreFeaturedTab")) {
			i = new Intent(this, AFProductsActivity.class);
			i.putExtras(params);
		} else if (_itemTagged.getTagSection().equals("AFStoreLibraryTab")) {
			i = new Intent(this, AFProductsActivity.class);
			i.putExtras(params);
		} else if (_itemTagged.getTagSection().equals("AFStoreTop20Tab")) {
			i = new Intent(this, AFProductsActivity.class);
			i.putExtras(params);
		} else if (_itemTagged.getTagSection().equals("AFStoreTab")) {
			i = new Intent(this, AFCategoriesActivity.class);
			i.putExtras(params);
		} else {
			i = new Intent(this, AFProductsActivity.class);
		}
		overridePendingTransition(0, R.anim.avecomics_phone_hold);
		startActivity(i);
		// This is set after starting the target, so that when the user comes back to this
		// activity, the next onResume finishes it instead of launching a second time.
		hasLaunched = true;
	}

	@Override
	public void onAttachedToWindow() {
		// The window background is transparent while attached and is cleared to null when
		// detached.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow() {
		getWindow().setBackgroundDrawable(null);
		super.onDetachedFromWindow();
	}
}
