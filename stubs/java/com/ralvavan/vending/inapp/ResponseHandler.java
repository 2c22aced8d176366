/*
 * Stand-in for the Google Play In-app Billing v2 response handler (the billing service is retired).
 * It hands the answers of the stand-in BillingService to the registered PurchaseObserver, on the
 * main thread.
 */
package com.ralvavan.vending.inapp;

import android.os.Handler;
import android.os.Looper;

public class ResponseHandler
{
    private static PurchaseObserver sPurchaseObserver;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** The observer registered last gets the answers. */
    public static synchronized void register(PurchaseObserver observer)
    {
        sPurchaseObserver = observer;
    }

    private static void post(final Runnable answer)
    {
        if (sPurchaseObserver != null)
        {
            sMainHandler.post(answer);
        }
    }

    static void checkBillingSupportedResponse(final boolean supported)
    {
        post(new Runnable()
        {
            public void run()
            {
                sPurchaseObserver.onBillingSupported(supported);
            }
        });
    }

    static void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode)
    {
        post(new Runnable()
        {
            public void run()
            {
                sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    static void responseCodeReceived(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode)
    {
        post(new Runnable()
        {
            public void run()
            {
                sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }

    static void aveValidationReceived(final String productId, final boolean validated)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (validated)
                    sPurchaseObserver.onPurchaseAveValidated(productId);
                else
                    sPurchaseObserver.onPurchaseAveNOTValidated(productId);
            }
        });
    }
}
