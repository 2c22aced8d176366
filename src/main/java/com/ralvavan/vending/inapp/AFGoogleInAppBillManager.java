package com.ralvavan.vending.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * in app manager 
 * Manage the calls between the app and the Google InApp. The PurchaseObserver
 * is registered to the ResponseHandler and notified of the billing events.
 * Purchases are kept as pending validations until the validator has answered.
 * 
 */
public class AFGoogleInAppBillManager extends AFInAppManager implements BillingService.PurchaseInitiatedListener
{

    /** log tag of this in app manager */
    private static final String TAG = "AFInApp";

    /**
     * separation between pending validation.
     */
    private static final String PV_DATA_SEPARATOR = "<separator>";

    /**
     * declaration for the shared preference of in app data.
     */
    private static final String AVE_PENDING_VALIDATION_SAVE = "AFAveDataFile";

    /**
     * header of a pending validation json string in the shared preference.
     */
    private static final String PV_DATA_HEADER = "<AFPendingBillData>";

    /** billing service used to request purchases and validations */
    private BillingService mBillingService;

    /** handler given to the purchase observer */
    private Handler mHandler;

    /** a custom inner class to watch the state of the purchases */
    private CustomPurchaseObserver mPurchaseObserver;

    /**
     * Used for the shared preferences that hold pending validations. The constructor casts it to
     * Activity, so it must be one.
     */
    private Context _mContext;

    /**
     * Build the inApp manager and its own billing service.
     * 
     * @param context
     *            current activity context
     * @param validator
     *            validator of the purchases.
     */
    public AFGoogleInAppBillManager(Context context, AFInAppValidator validator)
    {
        // The context must be an Activity, or the cast below throws ClassCastException.
        super(context, validator);
        _mContext = context;

        mHandler = new Handler();
        mPurchaseObserver = new CustomPurchaseObserver((Activity) context,
                mHandler);

        mBillingService = new BillingService();
        mBillingService.setContext(_mContext);
        mBillingService.setValidator(this._validator);
        mBillingService.setInitPurchaseListener(this);

        // Billing events only reach this manager once the observer is registered, so the observer
        // must be built before this call.
        ResponseHandler.register(mPurchaseObserver);
    }

    @Override
    public AFInAppManagerFactory.InAppStoreProfile getInAppStoreProfile()
    {
        return AFInAppManagerFactory.InAppStoreProfile.GOOGLE;
    }

    @Override
    public AFInAppValidator getValidator()
    {
        return mBillingService.getValidator();
    }

    @Override
    public void requestIsBillingSupported()
    {
        // When the validator says in-app should not be supported, no check is sent and
        // onBillingSupported is not called from here.
        if (mBillingService.getValidator().shouldSupportInnApp())
        {
            mBillingService.checkBillingSupported();
        }
    }

    @Override
    public boolean isItemDataSupported()
    {
        // Always false, because requestItemData does nothing in this implementation.
        return false;
    }

    @Override
    public void requestItemData(Set<String> itemsRequestAndroidId)
    {
        // 
        // can't retrieve item data with this implementation.
        // 
    }

    /**
     * Sends again the pending validations saved in the shared preferences,
     * from the last saved to the first, in a background thread. The pending
     * validations are erased once the validation result is received.
     */
    @Override
    public void checkPendingValidations()
    {
        Thread pendingTask = new Thread(new Runnable()
        {
            public void run()
            {
                SharedPreferences dataStorage = _mContext
                        .getSharedPreferences(AVE_PENDING_VALIDATION_SAVE,
                                Context.MODE_PRIVATE);
                ArrayList<String[]> pvList = new ArrayList<String[]>();
                // Keys are numbered from 1, as PV_DATA_HEADER + "1", PV_DATA_HEADER + "2", and so
                // on. The scan stops at the first empty or missing key, so entries after a gap are
                // not seen.
                int i = 1;
                String newData = dataStorage
                        .getString(PV_DATA_HEADER + i, "");
                while (!newData.equals(""))
                {
                    // An entry made only of the separator holds no data and is skipped.
                    if (!newData
                            .equals(PV_DATA_SEPARATOR))
                    {
                        // Entries are stored as signature + separator + signedData, so a
                        // well-formed entry splits into [signature, signedData].
                        String[] pv = newData.split(PV_DATA_SEPARATOR);
                        pvList.add(pv);
                    }
                    i++;
                    newData = dataStorage.getString(PV_DATA_HEADER + i, "");
                }

                // Pending validations are resent from the last saved to the first.
                for (int j = pvList.size() - 1; j >= 0; j--)
                {
                    String[] pv = pvList.get(j);
                    if (pv.length == 2)
                    {
                        // pv[1] is the signed data and pv[0] the signature. Entries that did not
                        // split into exactly two parts are never resent.
                        mBillingService.sendAveValidPurchase(pv[1], pv[0]);
                    }
                }
            }
        });

        // slightly below the normal priority
        pendingTask.setPriority(Thread.NORM_PRIORITY - 1);
        pendingTask.start();
    }

    /**
     * save the purchase data before validation with the ave server in android
     * shared preferences. Data with an empty "orders" array is not saved.
     * 
     * @param signedData
     *            from billing service. JSon string with some item of the
     *            purchase order and the "orders" array.
     * @param signature
     *            the signature given by the billing service's signature with
     *            the signed data
     */
    private void savePendingValidation(final String signedData,
            final String signature)
    {
        // Only this exact text counts as an empty "orders" array. Purchase data containing it is
        // never stored.
        if (!signedData.contains("\"orders\":[]"))
        {
            SharedPreferences dataStorage = _mContext
                    .getSharedPreferences(AVE_PENDING_VALIDATION_SAVE,
                            Context.MODE_PRIVATE);
            // Finds the first free key. With keys 1 to 3 in use, the new entry goes to key 4.
            int i = 1;
            String newData = dataStorage
                    .getString(PV_DATA_HEADER + i, "");
            while (!newData.equals(""))
            {
                i++;
                newData = dataStorage.getString(PV_DATA_HEADER + i, "");
            }

            SharedPreferences.Editor prefEdit = dataStorage.edit();
            // Same layout that checkPendingValidations and erasePendingValidation split on.
            prefEdit.putString(PV_DATA_HEADER + i, signature
                    + PV_DATA_SEPARATOR
                    + signedData);

            // commit() writes synchronously, so the entry is on disk before the validation answer
            // can arrive.
            prefEdit.commit();
        }
    }

    /**
     * Erase the purchase data (validation) once the validation has been
     * performed with the server.
     * 
     * @param productId
     *            the sku of the purchase to erase
     */
    private void erasePendingValidation(final String productId)
    {
        SharedPreferences dataStorage = _mContext.getSharedPreferences(
                AVE_PENDING_VALIDATION_SAVE, Context.MODE_PRIVATE);
        ArrayList<String[]> pvList = new ArrayList<String[]>();
        SharedPreferences.Editor prefEdit = dataStorage.edit();
        int i = 1;
        String newData = dataStorage.getString(PV_DATA_HEADER + i, "");
        // Every key read is blanked, including the empty one that ends the scan. The first commit
        // clears them all, and the survivors are written back afterwards.
        prefEdit.putString(PV_DATA_HEADER + i, "");
        while (!newData.equals(""))
        {
            String[] pv = newData.split(PV_DATA_SEPARATOR);
            pvList.add(pv);
            i++;
            newData = dataStorage.getString(PV_DATA_HEADER + i, "");
            prefEdit.putString(PV_DATA_HEADER + i, "");
        }
        prefEdit.commit();

        int j = 0;
        while (j < pvList.size())
        {
            String[] pv = pvList.get(j);
            if (pv.length == 2)
            {
                // Entries for this product are dropped here, and so are entries whose orders array
                // is empty.
                if (pv[1].contains("\"productId\":\"" + productId)
                        || pv[1].contains("\"orders\":[]"))
                {
                    // j is not advanced, because the next element has shifted into index j.
                    pvList.remove(j);
                }
                else
                {
                    j++;
                }
            }
            else
            {
                j++;
            }
        }
        prefEdit = dataStorage.edit();
        // remaining pending validations are saved again from the first key
        int k = 1;
        for (j = 0; j < pvList.size(); j++)
        {
            String[] pv = pvList.get(j);
            // Entries that did not split into two parts are not written back, so they are removed
            // from storage.
            if (pv.length == 2)
            {
                prefEdit.putString(PV_DATA_HEADER + k, pv[0]
                        + PV_DATA_SEPARATOR + pv[1]);
                k++;
            }
        }
        prefEdit.commit();
    }

    @Override
    public void purchase(final String skuAndroid)
    {
        purchase(skuAndroid, null, null);
    }

    @Override
    public void purchase(final String skuAndroid, final String itemType)
    {
        purchase(skuAndroid, itemType, null);
    }

    /**
     * Request the purchase of skuAndroid to Google Play.
     * 
     * @param skuAndroid
     * @param itemType
     *            "inapp" when null.
     * @param developperPayload
     *            in hashmap format. The payload is converted to a JSON string
     *            and sent with the purchase request.
     */
    @Override
    public void purchase(final String skuAndroid, final String itemType,
            HashMap<String, String> developperPayload)
    {
        // Fails before any request is sent if no listener was set.
        if (_inAppBillingListener == null)

        {
            throw new NullPointerException(
                    "AFInAppBillManager : listener has never been set when request for purchase");
        }

        String developperPayloadStr = null;
        if (developperPayload != null)
        {
            // The map becomes a JSON object string, for example {"user":"x"}. With a null map, no
            // payload is sent.
            developperPayloadStr = new JSONObject(developperPayload).toString();
        }

        String mITemType;
        if (itemType == null)
        {
            mITemType = "inapp";
        }
        else
        {
            mITemType = itemType;
        }

        // A refused request is only logged; the listener is not notified.
        if (!mBillingService.requestPurchase(skuAndroid, mITemType,
                developperPayloadStr))
        {
            Log.e(TAG,
                    "can't request purchase,  is in App billing supported ?");
        }
    }

    @Override
    public void onPurchaseInitiated(String sku, String msg)
    {
        performPurchaseInitiated(sku, msg);
    }

    /**
     * Routes billing events to this manager. Each validation outcome first erases the stored
     * pending entry, then notifies the listener.
     */
    private class CustomPurchaseObserver extends PurchaseObserver
    {

        public CustomPurchaseObserver(Activity activity, Handler handler)
        {
            super(activity, handler);
        }

        @Override
        public void onServiceConnected(BillingService service)
        {
            // The connected service gets the same validator and listener as mBillingService.
            service.setValidator(_validator);
            service.setInitPurchaseListener(AFGoogleInAppBillManager.this);
        }

        @Override
        public void onBillingSupported(boolean supported)
        {
            mBillingService.getValidator().onStoreAvailabilityChange(
                    AFGoogleInAppBillManager.this, supported);
        }

        @Override
        public void onPurchaseStateChange(int state, String data,
                String signature)
        {
            Log.i(TAG, "onPurchaseStateChange : save pending validation.");
            // Saved for every state value. Data with an empty orders array is filtered out inside
            // savePendingValidation.
            savePendingValidation(data, signature);
        }

        @Override
        public void onPurchaseAveValidated(final String productId)
        {
            Log.e(TAG, "onPurchaseAveValidated");
            // The entry is erased before the listener hears of it, so a later
            // checkPendingValidations does not resend this product.
            erasePendingValidation(productId);
            performPurchaseValidated(productId);
        }

        @Override
        public void onPurchaseAveNOTValidated(final String productId)
        {
            Log.e(TAG, "onPurchaseAveNOTValidated");
            erasePendingValidation(productId);
            performPurchaseNOTValidated(productId, "No Error.");
        }

        @Override
        public void onPurchaseAveError(final String productId,
                final String errorMsg)
        {
            Log.e(TAG, "onPurchaseAveError");
            erasePendingValidation(productId);
            performPurchaseNOTValidated(productId, errorMsg);
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode)
        {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            // RESULT_OK only means the request was sent. The purchase result arrives later through
            // onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                Log.i(TAG, " Purchase was successfully sent to server.");
            }
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
            {
                Log.i(TAG, "User canceled purchase.");
                performPurchaseRequestNOTSend(request.mProductId,
                        "RESULT_USER_CANCELED");
            }
            else
            {
                Log.i(TAG, "Purchase failed.");
                performPurchaseRequestNOTSend(request.mProductId,
                        "FAILED");
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode)
        {
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                Log.d(TAG, "completed RestoreTransactions request");
            }
            else
            {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }

    }

    /**
     * Always false for this implementation.
     */
    @Override
    public boolean canRestoreTransactions()
    {
        return false;
    }

    @Override
    public void restoreTransactions()
    {
        mBillingService.restoreTransactions();
    }

    @Override
    public void runTest(String purchaseToken, String hashedPurchaseToken)
    {
        mBillingService.getValidator().requestShouldBeValidated("42",
                purchaseToken, hashedPurchaseToken);
    }

}
