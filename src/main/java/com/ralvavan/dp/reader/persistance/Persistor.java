/*
 * Keeps one process-wide store that maps entry keys to maps of string properties, read from a
 * serialized file in a document folder by initialize and written back when releaseInstance saves
 * and drops the instance. Entries only reach disk once initialize has set the file, since save
 * returns early without one. The typed getEntry parses a stored string into the type of the
 * default value and falls back to that default when the value is missing or cannot be parsed.
 */
package com.ralvavan.dp.reader.persistance;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value store of one document: entries of string properties, kept in the file
 * ".readerpersistence" of the document folder. Loaded by {@link #initialize(String)}, written back
 * by {@link #releaseInstance()}.
 */
public class Persistor {

    public static final String FILE_NAME = ".readerpersistence";

    private static Persistor _instance;

    private HashMap<String, Map<String, String>> _entries = new HashMap<String, Map<String, String>>();

    private File _file;

    private Persistor() {
    }

    public static synchronized Persistor getInstance(Context context) {
        if (_instance == null) {
            _instance = new Persistor();
        }
        return _instance;
    }

    public static synchronized void releaseInstance() {
        if (_instance != null) {
            _instance.save();
            _instance = null;
        }
    }

    /**
     * Reads the entries stored in the document folder.
     */
    @SuppressWarnings("unchecked")
    public void initialize(String documentPath) {
        _file = new File(documentPath, FILE_NAME);
        // Resetting first means a missing or unreadable file leaves an empty store, not the
        // entries of the document loaded before.
        _entries = new HashMap<String, Map<String, String>>();
        if (_file.exists()) {
            ObjectInputStream in = null;
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(_file);
                in = new ObjectInputStream(fileIn);
                // If reading or the unchecked cast fails, the exception is caught below and the
                // store stays the empty map set above.
                _entries = (HashMap<String, Map<String, String>>) in.readObject();
            } catch (Exception e) {
                Log.e("Persistor", "Unreadable " + _file, e);
            } finally {
                closeQuietly(in);
                // Closing the file stream as well covers the case where the ObjectInputStream
                // constructor threw and left in null.
                closeQuietly(fileIn);
            }
        }
    }

    private void save() {
        if (_file == null)
            return;
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(_file));
            // Each property map is copied into a HashMap, so the written values are HashMaps
            // whatever Map type addEntry received.
            HashMap<String, Map<String, String>> copy = new HashMap<String, Map<String, String>>();
            for (Map.Entry<String, Map<String, String>> e : _entries.entrySet())
                copy.put(e.getKey(), new HashMap<String, String>(e.getValue()));
            out.writeObject(copy);
        } catch (Exception e) {
            Log.e("Persistor", "Cannot write " + _file, e);
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the stored map itself, so a caller's changes to it are kept and saved; null when the
     * entry is absent.
     */
    public Map<String, String> getEntry(String entryKey) {
        return _entries.get(entryKey);
    }

    /**
     * Replaces the whole entry and keeps the given map by reference until save copies it.
     */
    public void addEntry(String entryKey, Map<String, String> properties) {
        _entries.put(entryKey, properties);
    }

    /**
     * @return the stored property converted to the type of the default value, or the default value
     *         when it is missing
     */
    @SuppressWarnings("unchecked")
    public <T> T getEntry(String entryKey, String propertyKey, T defaultValue) {
        Map<String, String> properties = _entries.get(entryKey);
        // A key that is present with a null value passes this check and is handled below.
        if (properties == null || !properties.containsKey(propertyKey))
            return defaultValue;
        String value = properties.get(propertyKey);
        // A null default gives no type to convert to, so the raw string is returned.
        if (defaultValue == null || defaultValue instanceof String)
            return (T) value;
        try {
            if (defaultValue instanceof Boolean)
                return (T) Boolean.valueOf(value);
            if (defaultValue instanceof Integer)
                return (T) Integer.valueOf(value);
            if (defaultValue instanceof Long)
                return (T) Long.valueOf(value);
            if (defaultValue instanceof Float)
                return (T) Float.valueOf(value);
            if (defaultValue instanceof Double)
                return (T) Double.valueOf(value);
        } catch (NumberFormatException e) {
            // Example: stored "12" with default 0 returns Integer 12, while "abc" with default 0
            // returns 0.
            return defaultValue;
        }
        // Other default types, such as Character, also get the default back. Boolean.valueOf never
        // throws, so "yes" reads as false.
        return defaultValue;
    }
}
