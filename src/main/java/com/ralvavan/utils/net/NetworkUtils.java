/*
 * Reports which kinds of network are connected right now, as a set of ConnectionType values.
 * getAvailableConnection walks each NetworkInfo the ConnectivityManager lists and keeps the
 * connected ones. It maps each platform type through toConnectionType, which folds the mobile
 * variants into one value and returns null for types it does not list.
 */
package com.ralvavan.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.EnumSet;

/**
 * Network state helpers. Needs the ACCESS_NETWORK_STATE permission.
 */
public class NetworkUtils {

    /**
     * The kinds of the networks connected now. The set is a new one, the caller may change it.
     */
    @SuppressWarnings("deprecation")
    public static EnumSet<ConnectionType> getAvailableConnection(Context context) {
        EnumSet<ConnectionType> result = EnumSet.noneOf(ConnectionType.class);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no network list the empty set comes back, so callers see
        // no kinds instead of failing.
        if (cm == null)
            return result;
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos == null)
            return result;
        for (NetworkInfo info : infos) {
            // Null entries and networks that aren't connected are skipped. Two connected mobile
            // networks still add MOBILE only once, since the set holds each kind once.
            if (info == null || !info.isConnected())
                continue;
            ConnectionType type = toConnectionType(info.getType());
            // Null means a platform type this switch doesn't list; such networks are left out of
            // the result.
            if (type != null)
                result.add(type);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private static ConnectionType toConnectionType(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            // All five mobile types (default, DUN, high-priority, MMS, SUPL) count as MOBILE.
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return ConnectionType.MOBILE;
            case ConnectivityManager.TYPE_WIMAX:
                return ConnectionType.WIMAX;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.ETHERNET;
            default:
                return null;
        }
    }
}
