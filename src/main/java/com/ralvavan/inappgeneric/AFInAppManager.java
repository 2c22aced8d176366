package com.ralvavan.inappgeneric;

import android.content.Context;

import com.ralvavan.inappgeneric.model.ItemData;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Base for one store's billing. Subclasses report events through the perform helpers, and each of
 * the three listeners may be left unset.
 */
public abstract class AFInAppManager {

    protected AFInAppValidator _validator;

    protected InAppBillingListener _inAppBillingListener;
    protected InAppBillingRestoreListener _inAppBillingRestoreListener;
    protected ItemDataListener _itemDataListener;

    public interface InAppBillingListener {
        public void inAppPurchaseInitiated(String productId, String purchaseRequestId);

        public void inAppPurchaseNOTValidated(String productId, String errorMessage);

        public void inAppPurchaseValidated(String productId);

        public void inAppPurchaseRequestNOTSend(String productId, String debugMessage);
    }

    public interface InAppBillingRestoreListener {
        public void inAppRestoreValidated(String productId);

        public void inAppRestoreNOTValidated(String productId, String errorMessage);
    }

    public interface ItemDataListener {
        public void onItemDataReceived(List<ItemData> itemData);
    }

    /**
     * The context is not used here. AFInAppManagerFactory finds subclasses by reflection through a
     * (Context, AFInAppValidator) constructor, so every subclass must declare exactly that
     * signature.
     */
    public AFInAppManager(Context context, AFInAppValidator validator) {
        _validator = validator;
    }

    public void setInAppBillingListener(InAppBillingListener listener) {
        _inAppBillingListener = listener;
    }

    public void setInAppBillingRestoreListener(InAppBillingRestoreListener listener) {
        _inAppBillingRestoreListener = listener;
    }

    public void setItemDataListener(ItemDataListener listener) {
        _itemDataListener = listener;
    }

    /**
     * Returnes whether the In App Billing implementation should receive the In Application Products details
     *
     * @return True if the data can be retrieved, false otherwise
     */
    public abstract boolean isItemDataSupported();

    /**
     * This method should request an implementation for the Store Service
     *
     * @param developerPayload follows the developer's business logic to identify the purchase
     */
    public abstract void purchase(String productId, String developerPayload);

    /**
     * This method should request an implementation for the Store Service
     */
    public abstract void purchase(String productId);

    public abstract void purchase(String productId, String developerpayload, HashMap<String, String> extras);

    /**
     * This method should perform an Restore Transaction for the Store Service
     */
    public abstract void restoreTransactions();

    /**
     * Returnes whether resquests for restoring transactions are supported
     */
    public abstract boolean canRestoreTransactions();

    /**
     * This method should perform an IsBillingSupported for the Store Service
     */
    public abstract void requestIsBillingSupported();

    /**
     * This method runs a Test request
     *
     * @param productId
     * @param testValue
     */
    public abstract void runTest(String productId, String testValue);

    /**
     * This method should search for pending validations and start it
     */
    public abstract void checkPendingValidations();

    /**
     * This method should perform an ItemData request
     */
    public abstract void requestItemData(Set<String> productIds);

    /**
     * The factory reads this when the store reports itself available, and records the result as
     * the current store.
     */
    public abstract AFInAppManagerFactory.InAppStoreProfile getInAppStoreProfile();

    public abstract AFInAppValidator getValidator();


    /**
     * Each perform helper does nothing while its listener is null, so events raised before a
     * listener is set are dropped, not queued.
     */
    protected void performPurchaseInitiated(String productId, String purchaseRequestId) {
        if (_inAppBillingListener != null) {
            _inAppBillingListener.inAppPurchaseInitiated(productId, purchaseRequestId);
        }

    }

    protected void performPurchaseValidated(String productId) {
        if (_inAppBillingListener != null) {
            _inAppBillingListener.inAppPurchaseValidated(productId);
        }
    }

    protected void performPurchaseNOTValidated(String productId, String message) {
        if (_inAppBillingListener != null) {
            _inAppBillingListener.inAppPurchaseNOTValidated(productId, message);
        }
    }

    protected void performPurchaseRequestNOTSend(String productId, String message) {
        if (_inAppBillingListener != null) {
            _inAppBillingListener.inAppPurchaseRequestNOTSend(productId, message);
        }
    }

    protected void performRestoreValidated(String productId) {
        if (_inAppBillingRestoreListener != null) {
            _inAppBillingRestoreListener.inAppRestoreValidated(productId);
        }
    }

    protected void performRestoreNOTValidated(String productId, String message) {
        if (_inAppBillingRestoreListener != null) {
            _inAppBillingRestoreListener.inAppRestoreNOTValidated(productId, message);
        }
    }

    protected void performItemDataReceived(List<ItemData> itemData) {
        if (_itemDataListener != null) {
            _itemDataListener.onItemDataReceived(itemData);
        }
    }

}
