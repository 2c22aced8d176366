/*
 * Stand-in for the Google Play In-app Billing v2 constants (the billing service is retired).
 * Only the answer codes that the app and the stand-in BillingService use.
 */
package com.ralvavan.vending.inapp;

public class Consts
{
    public enum ResponseCode
    {
        RESULT_OK, RESULT_USER_CANCELED
    }
}
