package com.ralvavan.vending.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base for receiving billing callbacks on the given handler. It also holds the activity used to
 * open the buy page.
 */
public abstract class PurchaseObserver
{
    private static final String TAG = "PurchaseObserver";

    private final Activity mActivity;
    private final Handler mHandler;
    private Method mStartIntentSender;
    /**
     * Parameter types of Activity.startIntentSender: intent sender, fill-in intent, flags mask,
     * flag values and extra flags.
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[]
    { IntentSender.class, Intent.class, int.class, int.class, int.class, };
    /**
     * One argument array is reused for every buy page request.
     */
    private Object[] mStartIntentSenderArgs;

    /**
     * Used for static purchase state. An unknown ordinal gives CANCELED.
     * 
     * 
     */
    public enum PurchaseState
    {
        PURCHASED, CANCELED, REFUNDED, VALIDATION_ERROR;
        public static PurchaseState valueOf(int ordinal)
        {
            PurchaseState[] values = PurchaseState.values();
            // Out-of-range ordinals fall back to CANCELED. For example, valueOf(1) gives CANCELED,
            // and so do valueOf(-1) and valueOf(7).
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CANCELED;
        }
    }

    public PurchaseObserver(Activity activity, Handler handler)
    {
        mStartIntentSenderArgs = new Object[5];

        mActivity = activity;
        mHandler = handler;

        // Must run after mActivity is set, because the lookup reflects on the activity's class.
        initCompatibilityLayer();
    }

    /**
     * This is the callback that is invoked when Android Market responds to our
     * billing request.
     * 
     * @param supported
     *            true if billing is supported
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * This is the callback that is invoked when the state of a purchase
     * changes.
     * 
     * @param state
     *            the purchase state
     * @param data
     *            the JSON purchase data
     * @param signature
     *            the signature of the purchase data
     */
    public abstract void onPurchaseStateChange(final int state, String data,
            String signature);

    /**
     * This is the callback that is invoked when a IN-APP billing NEW PURCHASE
     * has been validated by the AVE server, the app should now must unlocked
     * the content the user wants.
     * 
     * @param productId
     *            the purchased product
     */
    public abstract void onPurchaseAveValidated(String productId);

    /**
     * This is the callback that is invoked when a IN-APP billing NEW PURCHASE
     * has NOT been validated by the AVE server, the app should now must NOT show
     * up to the user the content the user has bought.
     * 
     * @param productId
     *            the purchased product
     */
    public abstract void onPurchaseAveNOTValidated(String productId);

    /**
     * This is the callback that is invoked when an error occured during AVE
     * validation. The app should now NOT show up to the user the content the
     * user has bought.
     * 
     * @param productId
     *            the purchased product
     */
    public abstract void onPurchaseAveError(String productId, String errorMsg);

    /**
     * This is the callback that is invoked when Android Market responds to a
     * request purchase call.
     * 
     * @param request
     *            the {@link BillingService.RequestPurchase} passed to
     *            {@link BillingService#requestPurchase}
     * @param responseCode
     *            the result code from Android Market
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    /**
     * This is the callback that is invoked when Android Market responds to a
     * restore transaction request.
     * 
     * @param request
     *            the {@link BillingService.RestoreTransactions} passed to
     *            {@link BillingService#restoreTransactions}
     * @param responseCode
     *            the result code from Android Market
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    public abstract void onServiceConnected(BillingService service);

    /**
     * Starts the buy page of the given pending intent.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
    {
        if (mStartIntentSender != null)
        {
            // startIntentSender is available: the in-app checkout page is
            // displayed inside this app.
            try
            {
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                // Flags mask, flag values and extra flags are all 0, so no intent flags are
                // changed.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                // Any failure, including one thrown by the activity, is only logged and no
                // callback follows.
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            }
            catch (Exception e)
            {
                Log.e(TAG, "error starting activity", e);
            }
        }
        else
        {
            // Otherwise the pending intent is sent directly.
            try
            {
                // Request code 0. Only cancellation is caught here.
                pendingIntent.send(mActivity, 0 /* code */, intent);
            }
            catch (PendingIntent.CanceledException e)
            {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    /**
     * Initializes the compatibility layer. {@link Activity#startIntentSender}
     * is looked up via reflection, it stays null when it is not available.
     */
    private void initCompatibilityLayer()
    {
        try
        {
            // getMethod finds public methods only, including inherited ones.
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_SIG);
        }
        catch (SecurityException e)
        {
            mStartIntentSender = null;
        }
        catch (NoSuchMethodException e)
        {
            mStartIntentSender = null;
        }
    }
}
