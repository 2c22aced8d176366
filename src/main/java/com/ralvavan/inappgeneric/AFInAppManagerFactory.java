/*
 * Chooses and builds the in-app billing manager for whichever store is usable on the device. A
 * single shared instance keeps the chosen store profile. Asking for a manager or target while it
 * is UNDEFINED runs detection: a manager is built by reflection for each allowed profile and asked
 * whether billing is supported. Each validator reports back through onStoreAvailabilityChange,
 * which fixes the current store, so the outcome of detection depends on those callbacks arriving.
 * Two static helpers pull the developer payload out of store receipt JSON.
 */
package com.ralvavan.inappgeneric;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AFInAppManagerFactory implements AFInAppValidator.StoreAvailabilityListener {

    /**
     * Each profile pairs the class name of its manager, loaded by reflection, with a display name;
     * a null class name means no manager can be built for it. Declaration order is the order
     * detection tries stores.
     */
    public static enum InAppStoreProfile {
        UNDEFINED(null, "Application Store"),
        GOOGLE("com.ralvavan.vending.inapp.AFGoogleInAppBillManager", "Google Play Store"),
        AMAZON("com.ralvavan.inapp.amazon.AFAmazonInAppManager", "Amazon App-Shop"),
        NONE(null, null);

        private String _managerClassPath;
        private String _displayName;

        private InAppStoreProfile(String managerClassPath, String displayName) {
            _managerClassPath = managerClassPath;
            _displayName = displayName;
        }

        public String getManagerClassPath() {
            return _managerClassPath;
        }

        /**
         * Changing a class path or display name alters the enum constant itself, so it affects
         * every later use in the process.
         */
        public void setManagerClassPath(String managerClassPath) {
            this._managerClassPath = managerClassPath;
        }

        public void setDisplayName(String displayName) {
            this._displayName = displayName;
        }

        public String getDisplayName() {
            return _displayName;
        }
    }

    private static AFInAppManagerFactory _instance;

    /**
     * An empty list means every profile is allowed during detection; adding a profile restricts
     * detection to the listed ones.
     */
    private ArrayList<InAppStoreProfile> _allowedStores = new ArrayList<>();
    private InAppStoreProfile _currentStore;
    private AFInAppValidator.StoreAvailabilityListener _availabilityListener;

    public static AFInAppManagerFactory getInstance() {
        if (_instance == null) {
            _instance = new AFInAppManagerFactory();
        }

        return _instance;
    }

    private AFInAppManagerFactory() {
        _currentStore = InAppStoreProfile.UNDEFINED;
    }

    /**
     * Disabling InnApp
     */
    public void disableInApp() {
        _currentStore = InAppStoreProfile.NONE;
    }

    /**
     * Allow the Instatiation of a specific InAppStoreProfile
     *
     * @param profile
     */
    public void addAllowedStore(InAppStoreProfile profile) {
        _allowedStores.add(profile);
    }

    public AFInAppManager instantiateInAppManager(Context context, AFInAppValidatorFactory inAppValidatorFactory, AFInAppValidator.StoreAvailabilityListener listener) {
        _availabilityListener = listener;
        return instantiateInAppManager(context, inAppValidatorFactory);
    }

    public AFInAppManager instantiateInAppManager(Context context, AFInAppValidatorFactory inAppValidatorFactory) {
        AFInAppManager inAppManager = null;

        // Detection sets the store to NONE and only an availability callback moves it to a real
        // profile, so unless a validator reports availability during requestIsBillingSupported
        // this call returns null.
        if (_currentStore == InAppStoreProfile.UNDEFINED) {
            defineStore(context, inAppValidatorFactory);
        }

        if (_currentStore != InAppStoreProfile.NONE) {
            inAppManager = getInAppManagerInstance(context, _currentStore, inAppValidatorFactory);
        }

        return inAppManager;
    }

    /**
     * This method can only return the current target store, which may be InAppStoreProfile.UNDEFINED
     * If the target store is not yet defined.
     * <p/>
     * To define the store target you should call getInAppStoreTarget
     */
    public InAppStoreProfile getCurrentInAppStoreTarget() {
        return _currentStore;
    }

    public InAppStoreProfile getInAppStoreTarget(Context context, AFInAppValidatorFactory inAppValidatorFactory) {
        if (_currentStore == InAppStoreProfile.UNDEFINED) {
            defineStore(context, inAppValidatorFactory);
        }

        return _currentStore;
    }

    private void defineStore(Context context, AFInAppValidatorFactory inAppValidatorFactory) {
        AFInAppManager store;
        // NONE is the fallback when no store answers, and since it is not UNDEFINED, later calls
        // do not rerun detection unless a store reports itself unavailable.
        _currentStore = InAppStoreProfile.NONE;
        for (InAppStoreProfile profile : InAppStoreProfile.values()) {
            // UNDEFINED and NONE have no class path, so only GOOGLE and AMAZON can yield a
            // manager; managers built here only trigger the billing check and are not kept.
            if (_allowedStores.isEmpty() || _allowedStores.contains(profile)) {
                store = getInAppManagerInstance(context, profile, inAppValidatorFactory);
                if (store != null) {
                    store.requestIsBillingSupported();
                }
            }
        }
    }

    @Override
    public void onStoreAvailabilityChange(AFInAppManager storeManager, boolean isAvailable) {
        // When more than one store reports availability, the last report wins. An unavailable
        // report resets to UNDEFINED so the next request reruns detection, and it is not passed on
        // to the outer listener.
        if (isAvailable) {
            _currentStore = storeManager.getInAppStoreProfile();
            if (_availabilityListener != null) {
                _availabilityListener.onStoreAvailabilityChange(storeManager, true);
            }
        } else {
            _currentStore = InAppStoreProfile.UNDEFINED;
        }
    }

    private AFInAppManager getInAppManagerInstance(Context context, InAppStoreProfile targetedStore, AFInAppValidatorFactory inAppValidatorFactory) {
        AFInAppManager inAppManager = null;

        if (targetedStore.getManagerClassPath() != null) {
            AFInAppValidator inAppValidator = inAppValidatorFactory.getInAppValidator(context, targetedStore);

            // The factory registers itself before construction so the new manager's validator
            // reports availability back here. Any reflection failure, such as the class not being
            // on the classpath or lacking a (Context, AFInAppValidator) constructor, is printed
            // and yields null.
            if (inAppValidator != null && inAppValidator.shouldSupportInnApp()) {
                inAppValidator.setAvailabilityListener(this);

                try {
                    Class c = Class.forName(targetedStore.getManagerClassPath());
                    Constructor constructor = c.getDeclaredConstructor(Context.class, AFInAppValidator.class);
                    inAppManager = (AFInAppManager) constructor.newInstance(context, inAppValidator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return inAppManager;
    }

    /**
     * Reads developerPayload from the first entry of the orders array, e.g.
     * {"orders":[{"developerPayload":"p1"}]} gives p1; a missing key, an empty array or unparsable
     * text ends in a printed JSONException and null.
     */
    public static String payloadFromGoogleReceip(String receip) {
        String payload = null;
        try {
            JSONObject jsonObject = new JSONObject(receip);
            JSONArray ordersArray = jsonObject.getJSONArray("orders");
            Log.i("BillingUtils", "payloadFromReceip, ordersArray size : " + ordersArray.length());
            JSONObject order = (JSONObject) ordersArray.get(0);
            payload = order.getString("developerPayload");
            Log.i("BillingUtils", "payloadFromReceip, payload = " + payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Reads the top-level payload key; any JSONException leaves the result null.
     */
    public static String payloadFromAmazonReceip(String receip) {
        String payload = null;
        try {
            JSONObject jsonObject = new JSONObject(receip);
            payload = jsonObject.getString("payload");
            Log.i("BillingUtils", "payloadFromReceip, payload = " + payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }
}
