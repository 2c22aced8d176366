/*
 * Gathers device facts for the app: screen size, density and diagonal, a phone or tablet class
 * from the smallest screen width, heap pressure, a persistent device identifier, and the offset
 * between the local clock and a network server's clock. Every method is static.
 * getHardwareDeviceID and getRandomUUID share one in-memory id and one preference key, so
 * whichever first stores a value fixes the id that both return from then on. Several methods
 * branch on Build.VERSION.SDK_INT to use an older API on older systems. The clock check runs
 * either on the calling thread or on an AsyncTask that hands the result to a listener.
 */
package com.ralvavan.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.crypto.MD5;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtils {
    private static final String PREF_NAME = "AFDeviceUtilsData";
    private static final String PREF_DEVICE_ID_KEY = "deviceID";
    /**
     * Shared by getHardwareDeviceID and getRandomUUID. It stays null until a lookup finds or
     * creates a value, and after that it is returned without reading preferences again for the
     * life of the process.
     */
    private static String universalDeviceID = null;

    /**
     * Types of devices
     * 
     */
    public enum DeviceType {
        NONE(-1),
        PHONE(0),
        TABLET(1),
        TWENNER_TABLET(2);

        private int _type;

        private DeviceType(int type) {
            _type = type;
        }

        /**
         * The numeric codes only steer this method. TWENNER_TABLET has no case here, so it prints
         * "None", the same as NONE.
         */
        @Override
        public String toString() {
            String res = "None";
            switch (_type) {
                case 0:
                    res = "Phone";
                    break;
                case 1:
                    res = "Tablet";
                    break;
            }
            return res;
        }
    }

    public static int getDensity(Context c) {
        return c.getResources().getDisplayMetrics().densityDpi;
    }

    public static Point getDisplaySize(Context c) {
        Point pScreenSize = new Point();
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Display.getSize only exists from API 13, so older systems read the width and height
        // getters instead. Both paths fill the point with the default display's size in pixels.
        if (Build.VERSION.SDK_INT < 13) {
            pScreenSize.x = display.getWidth();
            pScreenSize.y = display.getHeight();
        } else {
            display.getSize(pScreenSize);
        }
        return pScreenSize;
    }

    @Deprecated
    public static Rect getScreenPixelSize(Context c) {
        return new Rect(0, 0, c.getResources().getDisplayMetrics().widthPixels, c.getResources()
                .getDisplayMetrics().heightPixels);
    }

    public static int getScreenPixelWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Each side's pixel count is divided by densityDpi and the two results are combined with
     * Pythagoras. Example: 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, and sqrt(2.25² + 4.0²)
     * ≈ 4.59.
     */
    public static float getDeviceDiagonalInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // Before API 17 the raw size is read by reflection through getRawWidth and getRawHeight.
        // If any step throws, the stack trace is printed and the DisplayMetrics size is kept.
        if (Build.VERSION.SDK_INT < 17) {
            try {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                widthPixels = (Integer) mGetRawW.invoke(display);
                heightPixels = (Integer) mGetRawH.invoke(display);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // densityDpi is the density bucket, and the same value is used for both axes.
        float densityDpi = metrics.densityDpi;
        float widthInches = widthPixels / densityDpi;
        float heightInches = heightPixels / densityDpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        return (float) diagonalInches;
    }

    public static String getWifiMacAdress(Context c) {
        WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        return wifiInf.getMacAddress();
    }

    public static String getTelephonyDeviceID(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Lookup order is the memory cache, then preferences, then a hashed IMEI (only when
     * READ_PHONE_STATE is granted), then a hashed Wi-Fi MAC (before API 23). If none yields a value, null is
     * returned and nothing is stored, so the next call tries again.
     */
    public static String getHardwareDeviceID(Context c) {
        if (universalDeviceID == null) {
            // pick from shared prefs
            SharedPreferences prefsReadable = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Both id methods use the same key, so a random UUID saved earlier by getRandomUUID is
            // read here too. In that case it is returned in place of a hash.
            universalDeviceID = prefsReadable.getString(PREF_DEVICE_ID_KEY, null);
            if (universalDeviceID == null) {
                // define universal device id + save to shared prefs

                // get device imei or mac adress (hash with MD5)
                boolean authorized = false;
                if (ContextCompat.checkSelfPermission(c,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    authorized = true;
                }
                if (authorized) {
                    String imei = getTelephonyDeviceID(c);
                    if (imei != null && !imei.contentEquals("")) { // imei could be null if tablet w/o sim card
                        universalDeviceID = new String(MD5.getHashString(imei));
                    }
                }

                // Reached before API 23 when permission is missing or the IMEI is null or empty.
                if (universalDeviceID == null && Build.VERSION.SDK_INT < 23) {
                    String macAdress = getWifiMacAdress(c);

                    if (macAdress != null && !macAdress.contentEquals("")) {
                        universalDeviceID = new String(MD5.getHashString(macAdress));
                    } else {
                        universalDeviceID = null;
                    }
                }

                // if unique id created, save it
                if (universalDeviceID != null) {
                    // save to shared prefs
                    SharedPreferences prefsWritable = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefsWritable.edit();
                    editor.putString(PREF_DEVICE_ID_KEY, universalDeviceID);
                    // commit writes synchronously, so the id is persisted before the method
                    // returns.
                    editor.commit();
                }
            }
        }

        return universalDeviceID;
    }

    /**
     * Returns the shared id. It creates and persists a random UUID only when neither memory nor
     * preferences hold one, so a hashed hardware id stored earlier is returned unchanged.
     */
    public static String getRandomUUID(Context c) {
        if (universalDeviceID == null) {
            // pick from shared prefs
            SharedPreferences prefsReadable = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            universalDeviceID = prefsReadable.getString(PREF_DEVICE_ID_KEY, null);

            if (universalDeviceID == null) {
                universalDeviceID = UUID.randomUUID().toString();

                // save to shared prefs
                SharedPreferences prefsWritable = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefsWritable.edit();
                editor.putString(PREF_DEVICE_ID_KEY, universalDeviceID);
                editor.commit();

            }
        }

        return universalDeviceID;
    }

    /**
     * A null hardware id means nothing was stored, so getRandomUUID then creates and saves a UUID.
     * Later calls of either method return that UUID.
     */
    public static String getOpenUDID(Context c) {
        String id = getHardwareDeviceID(c);
        if (id == null)
            id = getRandomUUID(c);
        return id;
    }

    /**
     * Gets a readable SharedPreferences container from another application
     * 
     * @param c application context
     * @param packagePrefix package name prefix
     * @param preferences_container_name SharedPreferences container name
     * @return instance of the SharedPreferences or null if the preferences weren't found
     */
    public static SharedPreferences getReadableSharedPrefs(Context c, String packagePrefix, String preferences_container_name) {
        SharedPreferences prefs = null;

        List<ApplicationInfo> l = c.getPackageManager().getInstalledApplications(0);
        // Packages are scanned in the order getInstalledApplications lists them, and the loop
        // stops as soon as prefs is set. An empty packagePrefix matches every package.
        for (int i = 0; (prefs == null && i < l.size()); i++) {
            ApplicationInfo appFound = l.get(i);
            if (appFound.packageName.startsWith(packagePrefix)) {
                Context c2;
                try {
                    // Flags 0 requests a plain package context. A NameNotFoundException is printed
                    // and the scan moves on to the next package.
                    c2 = c.createPackageContext(appFound.packageName, 0);
                    prefs = c2.getSharedPreferences(preferences_container_name, Context.MODE_PRIVATE);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return prefs;
    }

    /**
     * Returns the type of the actual device (<b>phone</b> or <b>tablet</b>)
     * 
     * @return DeviceType The type of device
     */
    @SuppressLint("NewApi")
    public static DeviceType getDeviceType(Context context) {
        // PHONE is also the result if none of the branches below assigns a type.
        DeviceType type = DeviceType.PHONE;

        // before API 11 => phone
        if (android.os.Build.VERSION.SDK_INT < 11) {
            type = DeviceType.PHONE;
        }

        // from API 11 to API 13 => tablet
        else if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT < 14) {
            type = DeviceType.TABLET;
        }

        // from API 14 => branch on configuration smallest width
        else if (android.os.Build.VERSION.SDK_INT >= 14) {
            Configuration config = context.getResources().getConfiguration();
            // Example: a smallestScreenWidthDp of 533 is below 600 but at least 480, so the result
            // is TWENNER_TABLET, while 360 gives PHONE.
            if (config.smallestScreenWidthDp >= 600) {
                type = DeviceType.TABLET;
            } else if (config.smallestScreenWidthDp >= 480) {
                type = DeviceType.TWENNER_TABLET;
            } else {
                type = DeviceType.PHONE;
            }
        }
        return type;
    }

    /**
     * Returns if the actual device is a <b>phone</b>
     * 
     * @return boolean if the actual device is a phone
     */
    @SuppressLint("NewApi")
    public static boolean isPhone(Context context) {
        // TABLET and TWENNER_TABLET both count as not a phone.
        return getDeviceType(context) == DeviceType.PHONE;
    }

    public static int getSmallestScreenWithDP(Context c) {
        int smallestScreenWidthDp;
        if (Build.VERSION.SDK_INT < 13) {
            // compute it from the narrower side of the display, as Configuration.smallestScreenWidthDp does
            Point screenSize = DeviceUtils.getDisplaySize(c);
            int smallestWidth = Math.min(screenSize.x, screenSize.y);
            smallestScreenWidthDp = Pixels.convertPixelsToDips(smallestWidth);

        } else {
            smallestScreenWidthDp = c.getResources().getConfiguration().smallestScreenWidthDp;
        }
        return smallestScreenWidthDp;
    }

    public static boolean isInPortrait(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Compares the heap ceiling (maxMemory) with the heap the runtime has reserved so far
     * (totalMemory), not with the bytes in use. The result is true once the reserved heap passes
     * about 95.2% of the ceiling. Example: a 256 MB ceiling and 250 MB reserved give 1.024, which
     * is under 1.05, so true.
     */
    public static boolean hasLowMemory() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.maxMemory();
        long used = rt.totalMemory();
        return (((float) total / used) < 1.05) ? true : false;
    }

    /**
     * getNetworkDateDifferenceSync runs on an AsyncTask worker thread, and the millisecond
     * difference reaches the listener on the UI thread in onPostExecute. A null listener drops the
     * result. The sync method never returns null, so the Long is never null when it is unboxed for
     * the listener.
     */
    public static void getNetworkDateDifferenceAsync(OnCheckDateDifferenceListener onCheckDateDifferenceListener) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                return DeviceUtils.getNetworkDateDifferenceSync();
            }

            @Override
            protected void onPostExecute(Long timeDifference) {
                super.onPostExecute(timeDifference);

                if (onCheckDateDifferenceListener != null) {
                    onCheckDateDifferenceListener.onDateDifferenceChecked(timeDifference);
                }
            }

        }.execute();
    }

    /**
     * Returns the time difference between the server and the local date: a negative value indicated that the server is older than
     * the local date.<br/>
     * If the server date can't be retrieved (e.g. due to network issues), 0 is returned.
     */
    public static Long getNetworkDateDifferenceSync() {

        HttpURLConnection urlConnection = null;
        // Starts at 0, so any failure below, including a missing Date header, returns 0. Callers
        // cannot tell that apart from clocks that agree.
        Long timeDiff = 0L;

        try {
            // open connection
            URL url = new URL("http://s3.amazonaws.com");
            urlConnection = (HttpURLConnection) url.openConnection();

            // HEAD fetches only the headers, and the Date header is all that is read.
            urlConnection.setRequestMethod("HEAD");
            urlConnection.connect();

            // get date
            String rawDate = urlConnection.getHeaderField("Date");
            // The Date header uses the RFC 1123 form ending in "GMT". Swapping that for "+0000"
            // lets the z pattern parse it as a numeric offset.
            rawDate = rawDate.replace("GMT", "+0000");
            DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            TimeZone UTC = TimeZone.getTimeZone("UTC");
            df.setTimeZone(UTC);
            Date serverTime = df.parse(rawDate);
            Date localTime = new Date();

            // Positive when the server clock is ahead. Example: a server time of 12:00:05 and a
            // local time of 12:00:00 give 5000 ms.
            timeDiff = serverTime.getTime() - localTime.getTime();
            Log.d("AnnotationManager", "Received Amazon WS date, time diff: " + timeDiff + ", server: " + df.format(serverTime)
                    + ", local: " + df.format(localTime));

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on both the success and failure paths, so the connection is released either
            // way.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return timeDiff;
    }

    /**
     * Receives the server-minus-local offset in milliseconds, or 0 when the check failed.
     */
    public interface OnCheckDateDifferenceListener {
        public void onDateDifferenceChecked(long millisDifference);
    }
}
