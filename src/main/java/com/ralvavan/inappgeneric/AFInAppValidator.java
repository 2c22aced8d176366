/*
 * Base for store-specific validators that decide whether a purchase needs validation and report
 * whether their store can bill. It holds two listeners: validation results go to a
 * ValidationListener, and availability changes are forwarded to a StoreAvailabilityListener, which
 * the factory sets to itself before building a manager. shouldSupportInnApp decides whether the
 * factory builds a manager for the store at all.
 */
package com.ralvavan.inappgeneric;

import android.content.Context;

public abstract class AFInAppValidator {

    /**
     * Outcome handed to the ValidationListener; service-unavailable is kept apart from a plain
     * failed validation.
     */
    public enum ValidationResponse {
        RESULT_OK,
        RESULT_NOT_OK,
        RESULT_SERVICE_UNAVAILABLE
    }

    public interface StoreAvailabilityListener {

        public abstract void onStoreAvailabilityChange(AFInAppManager storeManager, boolean isAvailable);
    }

    public interface ValidationListener {

        public abstract void onResquestValidated(String productId, String developerPayload, String signature, ValidationResponse validationResult);

        public abstract void onRestoreValidated(String productId, String developerPayload, String signature, ValidationResponse validationResult);

    }

    private ValidationListener _validationListener;
    private StoreAvailabilityListener _storeAvailabilityListener;

    public AFInAppValidator(Context context) {
    }

    public void setListener(ValidationListener listener) {
        _validationListener = listener;
    }

    public ValidationListener getListener() {
        return _validationListener;
    }

    public void setAvailabilityListener(StoreAvailabilityListener listener) {
        _storeAvailabilityListener = listener;
    }

    public StoreAvailabilityListener getAvailabilityListener() {
        return _storeAvailabilityListener;
    }


    /**
     * Calls the availability listener with no null check, so setAvailabilityListener must run
     * first; the factory does so when it constructs a manager.
     */
    public void onStoreAvailabilityChange(AFInAppManager storeManager, boolean isAvailable) {
        _storeAvailabilityListener.onStoreAvailabilityChange(storeManager, isAvailable);
    }

    /**
     * This can perform any request verifications to the service
     *
     * @return True If the service availability allows the perform a validation, false otherwise
     */
    public abstract boolean shouldSupportInnApp();


    public abstract boolean requestShouldBeValidated(final String productID, final String developerPayload, final String signature);

}
