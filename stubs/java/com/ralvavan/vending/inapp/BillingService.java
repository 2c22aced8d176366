/*
 * Stand-in for the Google Play In-app Billing v2 service (retired; no market app to bind to).
 * It answers unpaid: billing is reported supported, but every purchase request comes back
 * RESULT_USER_CANCELED and no purchase state ever changes. Receipts handed to
 * sendAveValidPurchase still go through the app's validator (the store's server decides).
 */
package com.ralvavan.vending.inapp;

import android.content.Context;

import com.ralvavan.inappgeneric.AFInAppValidator;

import org.json.JSONObject;

public class BillingService
{
    public interface PurchaseInitiatedListener
    {
        void onPurchaseInitiated(String sku, String msg);
    }

    /** A purchase request for one product (sku). */
    public class RequestPurchase
    {
        public final String mProductId;

        public RequestPurchase(String productId)
        {
            mProductId = productId;
        }
    }

    /** A request to restore the user's earlier purchases. */
    public class RestoreTransactions
    {
    }

    private AFInAppValidator mValidator;
    private PurchaseInitiatedListener mInitPurchaseListener;

    /** Turns the validator's answer into the observer's validated / not validated callbacks. */
    private final AFInAppValidator.ValidationListener mValidationListener = new AFInAppValidator.ValidationListener()
    {
        public void onResquestValidated(String productId, String developerPayload, String signature,
                AFInAppValidator.ValidationResponse validationResult)
        {
            ResponseHandler.aveValidationReceived(productId,
                    validationResult == AFInAppValidator.ValidationResponse.RESULT_OK);
        }

        public void onRestoreValidated(String productId, String developerPayload, String signature,
                AFInAppValidator.ValidationResponse validationResult)
        {
            ResponseHandler.aveValidationReceived(productId,
                    validationResult == AFInAppValidator.ValidationResponse.RESULT_OK);
        }
    };

    public void setContext(Context context)
    {
    }

    public void setValidator(AFInAppValidator validator)
    {
        mValidator = validator;
        if (validator != null)
        {
            validator.setListener(mValidationListener);
        }
    }

    public AFInAppValidator getValidator()
    {
        return mValidator;
    }

    public void setInitPurchaseListener(PurchaseInitiatedListener listener)
    {
        mInitPurchaseListener = listener;
    }

    public boolean checkBillingSupported()
    {
        ResponseHandler.checkBillingSupportedResponse(true);
        return true;
    }

    /** The request is sent, and answered unpaid (cancelled). */
    public boolean requestPurchase(String productId, String itemType, String developerPayload)
    {
        if (mInitPurchaseListener != null)
        {
            mInitPurchaseListener.onPurchaseInitiated(productId, itemType);
        }
        ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
                Consts.ResponseCode.RESULT_USER_CANCELED);
        return true;
    }

    /** Nothing was ever paid, so nothing is restored. */
    public boolean restoreTransactions()
    {
        ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
        return true;
    }

    /**
     * Sends a receipt (signed order data) to the app's validator, which asks the store's server.
     * Runs on the caller's thread.
     */
    public boolean sendAveValidPurchase(String signedData, String signature)
    {
        String productId = null;
        try
        {
            productId = new JSONObject(signedData).getJSONArray("orders").getJSONObject(0).getString("productId");
        }
        catch (Exception e)
        {
            return false;
        }
        return mValidator.requestShouldBeValidated(productId, signedData, signature);
    }
}
