/*
 * Builds one shared map of device facts: screen size, display language, SDK level, device type,
 * hardware device ID, model and manufacturer. These are collected once, when the single instance
 * is created. getInstance creates that instance on its first call, and later calls return it
 * whatever context they pass. toDictionary refreshes the connection entry and then returns the
 * same map object each time, so every caller sees, and can change, the same data.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

/**
 * Class to get the device informations.
 */
public class DeviceInfo
{
    /**
     * Private members _deviceInfo
     */
    private static DeviceInfo _deviceInfo;

    /**
     * Private members _displayHeight
     */
    private int _displayHeight;

    /**
     * Private members _displayWidth
     */
    private int _displayWidth;

    /**
     * Private members _context
     */
    private Context _context;

    /**
     * Members _deviceInfoDictionary
     */
    HashMap<String, Object> _deviceInfoDictionary;

    /**
     * Private members _screenSize
     */
    private String _screenSize;

    public static DeviceInfo getInstance(final Context context)
    {
        if (_deviceInfo == null)
        {
            _deviceInfo = new DeviceInfo(context);
        }
        return _deviceInfo;
    }

    /**
     * Constructor
     * 
     * @param context app context
     */
    private DeviceInfo(final Context context)
    {
        _context = context;

        // Get the device dimension
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the empty DisplayMetrics, which must happen before the pixel sizes are
        // read.
        display.getMetrics(metrics);
        _displayHeight = metrics.heightPixels;
        _displayWidth = metrics.widthPixels;

        // A display 1080 pixels wide and 1920 high gives "1080x1920".
        _screenSize = _displayWidth + "x" + _displayHeight;
        _deviceInfoDictionary = new HashMap<String, Object>();

        _deviceInfoDictionary.put("screenSize", _screenSize);
        _deviceInfoDictionary.put("lng", Locale.getDefault().getDisplayLanguage());
        // SDK_INT is boxed as an Integer, while the other entries are strings.
        _deviceInfoDictionary.put("os", Build.VERSION.SDK_INT);

        DeviceUtils.DeviceType type = DeviceUtils.getDeviceType(_context);
        _deviceInfoDictionary.put("deviceType", type.toString());

        String hardwareDeviceID = DeviceUtils.getHardwareDeviceID(_context);
        _deviceInfoDictionary.put("idclient", hardwareDeviceID);

        _deviceInfoDictionary.put("mdl", Build.DEVICE);
        _deviceInfoDictionary.put("manufact", Build.MANUFACTURER);
    }
    
    private void computeAvailableConnection(){

        EnumSet<ConnectionType> connections = NetworkUtils.getAvailableConnection(_context);
        // Each matched type appends its label and a semicolon; a type with no case adds nothing.
        String connectionType = "";
        // EnumSet iterates in enum declaration order, so labels always appear in that order.
        for (ConnectionType type : connections)
        {
            switch (type)
            {
                case WIFI:
                    connectionType += "wifi;";
                    break;
                case MOBILE:
                    connectionType += "gsm;";
                    break;
                case WIMAX:
                    connectionType += "wimax;";
                    break;
                case ETHERNET:
                    connectionType += "ethernet;";
                    break;
            }
        }
        // WIFI plus MOBILE gives "wifi;gsm;", which trims to "wifi;gsm". If no type matched, the
        // value is "offline".
        if (connectionType.equals(""))
            connectionType = "offline";
        else
            connectionType = connectionType.substring(0, connectionType.length() - 1);

        _deviceInfoDictionary.put("cn", connectionType);
    }
    
    /**
     * Method to get the collected device info
     * 
     * @return an HashMap of device info
     */
    public HashMap<String, Object> toDictionary()
    {
        // Runs on every call so "cn" reflects current connectivity, replacing the previous value
        // in the shared map.
        computeAvailableConnection();
        return _deviceInfoDictionary;
    }
    
}
