package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.persistance.Persistor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permit to save properties on the layout elements relatively to an id Useful
 * to recreate element on the same state
 */
public class LEPersistance {

    private Persistor _persistor;

    private static LEPersistance _instance;

    /**
     * The context is used only on the first getInstance call. Later contexts are ignored until
     * releaseInstance.
     */
    private LEPersistance(Context context) {
        _persistor = Persistor.getInstance(context);
    }

    public static LEPersistance getInstance(Context context) {
        if (_instance == null) {
            _instance = new LEPersistance(context);
        }

        return _instance;
    }

    /**
     * Add values for an layout element into the "persistance memory"
     * 
     * @param layoutElementID
     * @param propertieKey
     * @param propertieValue
     */
    public void addLEEntry(String layoutElementID, String propertieKey, Object propertieValue) {
        // The prefix keeps element ids and group ids in separate key spaces, so element "12" is
        // stored under "AFLayoutElementID_12".
        String entryKey = "AFLayoutElementID_" + layoutElementID;
        addEntry(entryKey, propertieKey, propertieValue);
    }

    /**
     * Add values for a groupe into the "persistance memory"
     * 
     * @param groupID
     * @param propertieKey
     * @param propertieValue
     */
    public void addGroupIDEntry(String groupID, String propertieKey, Object propertieValue) {
        String entryKey = "AFGroupID_" + groupID;
        addEntry(entryKey, propertieKey, propertieValue);
    }

    private void addEntry(String entryKey, String propertieKey, Object propertieValue) {
        // The property map for an entry key is created and registered on the first write to that
        // key.
        Map<String, String> properties = _persistor.getEntry(entryKey);
        if (properties == null) {
            properties = new HashMap<String, String>();
            _persistor.addEntry(entryKey, properties);
        }

        // Values are stored as String.valueOf text, so a null value is stored as "null".
        properties.put(propertieKey, String.valueOf(propertieValue));
    }

    /**
     * Get boolean value on groupID key in the "persistance memory" if there sn't any values
     * saved, returns the default value
     * 
     * @param groupsID
     * @param propertyKey
     * @return
     */
    public boolean getGroupIDEntry(List<String> groupsID, String propertyKey, boolean defaultValue) {
        return getEntry("AFGroupID_", groupsID, propertyKey, defaultValue);
    }

    /**
     * Get boolean value on LEID key in the "persistance memory" if there sn't any values
     * saved, returns the default value
     * 
     * @param layoutElementID
     * @param propertieKey
     * @param defaultValue
     * @return
     */
    public boolean getLEEntry(String layoutElementID, String propertieKey, boolean defaultValue) {
        List<String> entriesKey = new ArrayList<String>();
        entriesKey.add(layoutElementID);

        return getEntry("AFLayoutElementID_", entriesKey, propertieKey, defaultValue);
    }

    /**
     * Get int value on groupID key in the "persistance memory" if there sn't any values
     * saved, returns the default value
     * 
     * @param groupsID
     * @param propertieKey
     * @return
     */
    public int getGroupIDEntry(List<String> groupsID, String propertieKey, int defaultValue) {
        return getEntry("AFGroupID_", groupsID, propertieKey, defaultValue);
    }

    /**
     * Get int value on LEID key in the "persistance memory" if there sn't any values
     * saved, returns the default value
     * 
     * @param layoutElementID
     * @param propertieKey
     * @param defaultValue
     * @return
     */
    public int getLEEntry(String layoutElementID, String propertieKey, int defaultValue) {
        List<String> entriesKey = new ArrayList<String>();
        entriesKey.add(layoutElementID);

        return getEntry("AFLayoutElementID_", entriesKey, propertieKey, defaultValue);
    }

    /**
     * Get T object value on LEID key in the "persistance memory" if there sn't any values
     * saved, returns the default value
     * 
     * @param layoutElementID
     * @param propertieKey
     * @param defaultValue
     * @return
     */
    public <T> T getLEEntry(String layoutElementID, String propertieKey, T defaultValue) {
        List<String> entriesKey = new ArrayList<String>();
        entriesKey.add(layoutElementID);

        return getEntry("AFLayoutElementID_", entriesKey, propertieKey, defaultValue);
    }

    private <T> T getEntry(String prefixEntryKey, List<String> entriesKey, String propertieKey, T defaultValue) {
        T result = defaultValue;
        // Each lookup overwrites the previous one, so the value for the last id in the list is
        // returned. An empty list returns defaultValue.
        for (String localEntryKey : entriesKey) {
            String entryKey = prefixEntryKey + localEntryKey;
            result = _persistor.getEntry(entryKey, propertieKey, defaultValue);
        }

        // A null result from the persistor falls back to the caller's default.
        if (result == null) {
            result = defaultValue;
        }

        return result;
    }

    static public void releaseInstance() {
        // The next getInstance call builds a fresh instance with the context passed then.
        _instance = null;
    }
}
