/*
 * Gives tablet fragments the same product-screen launch as BaseActivity, and declares the binding,
 * refresh, update and naming hooks that subclasses implement.
 */
package com.ralvavan.avecomics.tablet;

import android.app.Fragment;
import android.content.Intent;

import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.store.product.AFProductActivity;
import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment 
{
	
	public void startProductActivity(AFItemTagged itemTagged) 
	{	
      
	  // Uses the same extra keys and request code as BaseActivity.startProductActivity, so the
	  // product screen reads the item the same way.
	  String categoryJSON = new Gson().toJson(itemTagged.getJSONRepresentation());
	  
	  
	  
	  Intent i = new Intent(getActivity(), AFProductActivity.class);
	  // Clears the activities above an existing product screen instead of stacking another one.
	  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra(BaseActivity.NAVIGATION_TITLE, "");
      i.putExtra(BaseActivity.INIT_WITH_ITEM, categoryJSON);
      
      // The result returns to this fragment.
      startActivityForResult(i, BaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
      
  }

	public abstract void bindAllResources();
	public abstract void unbindAllResources();
	public abstract void refresh();
	public abstract void updateUI(AFItemTagged itemTagged);
	public abstract int getNaturalParentID();
	public abstract String getName();
}
