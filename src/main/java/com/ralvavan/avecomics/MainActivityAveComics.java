package com.ralvavan.avecomics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvavan.avecomics.dal.inapp.InAppValidatorFactory;
import com.ralvavan.avecomics.phone.activities.AFMainAveComicsActivity;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.utils.DeviceUtils;

/**
 * 
 * Start activity : Custom activity to launch on the good device (Phone or Tablet)
 *
 */
public class MainActivityAveComics extends Activity implements AFInAppValidator.StoreAvailabilityListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		// The in-app manager is created with this activity as its store-availability listener, so
		// onStoreAvailabilityChange below receives that manager.
		AFInAppManagerFactory.getInstance().instantiateInAppManager(this, new InAppValidatorFactory(), this);

		
		// This activity only routes to the device-specific screen; finishing it afterwards keeps
		// it off the back stack.
		launchByDevice();
		
		//kill this activity
		finish();
	}



	@Override
	public void onStoreAvailabilityChange(AFInAppManager storeManager, boolean isAvailable) {
		// Pending validations are checked only when the store reports itself available; an
		// unavailable store is ignored.
		if (isAvailable) {
			storeManager.checkPendingValidations();
		}

	}
	
	/**
	 * Launch activity depending on the specific device - using the {@link DeviceUtils}
	 * PHONE -> {@link AFMainAveComicsActivity} 
	 * TABLET -> {@link AveComicsTabletActivity}
	 */
	private void launchByDevice(){

		Intent i;
		
		// TWENNER_TABLET gets the phone activity; every other type that is not PHONE gets the
		// tablet activity.
		if(DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE || DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.TWENNER_TABLET)
			//Appel a l'activite AFMainAveComicsActivity
			i = new Intent(this, AFMainAveComicsActivity.class);
		else
			//Appel a l'activity AveComicsTabletActivity
			i = new Intent(this,AveComicsTabletActivity.class);

		
		//Start activity
		startActivity(i);
	}
}
