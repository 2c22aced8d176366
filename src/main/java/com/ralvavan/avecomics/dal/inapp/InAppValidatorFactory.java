/*
 * Maps each store profile to an AFInAppValidator subclass and creates an instance by reflection
 * through that class's Context constructor. Only the GOOGLE profile is registered, and that
 * happens in the constructor.
 */
package com.ralvavan.avecomics.dal.inapp;

import android.content.Context;

import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.inappgeneric.AFInAppValidatorFactory;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class InAppValidatorFactory extends AFInAppValidatorFactory {

	/**
	 * Every registered class needs a constructor taking exactly one Context, because
	 * getInAppValidator looks it up by that signature.
	 */
	private Hashtable<AFInAppManagerFactory.InAppStoreProfile, Class<? extends AFInAppValidator>> validatorProfiles = new Hashtable<AFInAppManagerFactory.InAppStoreProfile, Class<? extends AFInAppValidator>>();

	public InAppValidatorFactory() {
		validatorProfiles.put(AFInAppManagerFactory.InAppStoreProfile.GOOGLE, AveGoogleInAppValidator.class);
	}

	@Override
	public AFInAppValidator getInAppValidator(Context context, AFInAppManagerFactory.InAppStoreProfile storeProfile) {
		AFInAppValidator inAppManager = null;
		// An unregistered profile, or any failure while finding or invoking the constructor,
		// yields null, so callers must handle a null validator.
		if (validatorProfiles.containsKey(storeProfile)) {
			try {
				Constructor<? extends AFInAppValidator> defaultConstructor = validatorProfiles.get(storeProfile).getDeclaredConstructor(Context.class);
				inAppManager = defaultConstructor.newInstance(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return inAppManager;
	}
}
