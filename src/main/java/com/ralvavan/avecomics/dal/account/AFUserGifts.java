package com.ralvavan.avecomics.dal.account;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ralvavan.utils.BinOperatorsHelper;
import com.ralvavan.utils.EncodeUtils;

import java.util.Locale;

public class AFUserGifts {
    /**
     * Get The keyval for the Samsung user
     *
     * @param login the user login
     * @return The key value
     */
    public static String getKeyForSamsung(String login) {
        String loginMD5 = EncodeUtils.md5(login);
        String samsungMD5 = EncodeUtils.md5("SAMSUNG");
        return BinOperatorsHelper.xorFromHexaInputs(loginMD5, samsungMD5);
    }

    /**
     * Check if user is on Samsung Tablet
     *
     * @param activity the current activity
     * @return boolean
     */
    public static boolean isSamsungTablet(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Check if date is OK
        boolean isWinDate = System.currentTimeMillis() < 1326625200000l;

        // check if user is Samsung
        boolean isSamsungDevice = Build.BRAND.equalsIgnoreCase("samsung");

        // check if device is a tablet
        boolean isTablet = Build.VERSION.SDK_INT > 11;

        // check user is French
        boolean isFrenchUser = Locale.getDefault().equals(Locale.FRENCH)
                || Locale.getDefault().equals(Locale.FRANCE);

        // if all is OK
        return (isSamsungDevice && isFrenchUser && isTablet && isWinDate);
    }
}
