package com.ralvavan.framework.utils;

import android.app.Application;
import android.os.StrictMode;
import android.util.Log;

import com.ralvavan.framework.utils.view.Pixels;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.sender.HttpSender;

import java.lang.reflect.Field;

public class AFramework
{

    @SuppressWarnings({"unchecked"})
    public static void init(Application app, final Class kioskBuildConfig)
    {
        checkExpiration();

        // Cache the device's display metrics
        Pixels.initCache(app.getResources().getDisplayMetrics());

        // Fresco initialization
        Fresco.initialize(app);

        boolean debugMode = false;
        try
        {
            // DEBUG is read reflectively from the app's class; null is passed because the field is
            // static.
            Field declaredField = kioskBuildConfig.getField("DEBUG");
            debugMode = declaredField.getBoolean(null);
        }
        catch (Exception e)
        {
            // Any reflection failure leaves debugMode false, so ACRA is started instead of
            // StrictMode.
            Log.e("AFramework", "Couldn't resolve BuildConfig.DEBUG.");
            e.printStackTrace();

        }

        // The two are exclusive: debug builds get StrictMode logging, and all other builds get
        // ACRA crash reports.
        if (debugMode)
        {
            enableStrictMode();
        }
        else
        {
            initAcra(app, kioskBuildConfig);
        }
    }

    /**
     * When enabled, StrictMode is used to check for disk, network and custom class leaks
     * Should be enabled on debug builds
     */
    public static void enableStrictMode()
    {
        // penaltyLog only logs violations and never kills the thread or process.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }


    private static void checkExpiration()
    {
    }

    public static void initAcra(Application app, final Class kioskBuildConfig)
    {
        ACRA.init(app, new ACRAConfiguration()
        {{
            // The app's BuildConfig class is given so ACRA reads that class's build values.
            setBuildConfigClass(kioskBuildConfig);
            // Set the HTTP method.
            setHttpMethod(HttpSender.Method.PUT);
            // Set the Type of Content to be sent.
            setReportType(HttpSender.Type.JSON);
            // Set the report URI and the Basic Auth login.
            setFormUri("http://acra.example/acra-templates/_design/acra-storage/_update/report");
            setFormUriBasicAuthLogin("ACRA_LOGIN_PLACEHOLDER");
            setFormUriBasicAuthPassword("ACRA_PASSWORD_PLACEHOLDER");
        }});
    }
}
