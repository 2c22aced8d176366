package com.ralvavan.inappgeneric;

import android.content.Context;

/**
 * Gives the validator of one store profile. AFInAppManagerFactory asks it for a validator before it
 * builds the manager of that store; a null validator means the store is not handled.
 */
public abstract class AFInAppValidatorFactory {

    public abstract AFInAppValidator getInAppValidator(Context context, AFInAppManagerFactory.InAppStoreProfile storeProfile);
}
