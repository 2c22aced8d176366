package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class provide utilities features for map, list, etc.
 * 
 */
public class CollectionsUtils
{

    // Utils ///////////////////////////////////////////////////
    /**
     * Find first element which match predicate
     */
    public static <T> T find(Collection<T> list, Predicate<T> p)
    {
        // Returns the first match in iteration order, or null. A null result can't tell no match
        // apart from a matching null element.
        T res = null;

        for (T obj : list)
        {
            if (p.apply(obj))
            {
                res = obj;
                break;
            }
        }

        return res;
    }

    public static <T> Collection<T> filter(Collection<T> list, Predicate<T> p)
    {
        // A new list is built in the input's order and the input stays unchanged.
        Collection<T> filtered = new ArrayList<T>();

        for (T t : list)
        {
            if (p.apply(t))
                filtered.add(t);
        }

        return filtered;
    }

    /**
     * Compute intersection of 2 collection
     * 
     * @param list1
     * @param list2
     * @return list of elements contained in both list
     */
    public static <T> Collection<T> intersection(Collection<T> list1, Collection<T> list2)
    {
        Collection<T> list = new ArrayList<T>();

        // Order and duplicates come from list1. Each contains call on a list scans it, so the cost
        // grows with the product of both sizes.
        for (T t : list1)
        {
            if (list2.contains(t))
            {
                list.add(t);
            }
        }

        return list;
    }

    /**
     * Compute list1 - list2
     * 
     * @param list1
     * @param list2
     * @return list1 - list2
     */
    public static <T> Collection<T> exclude(Collection<T> list1, Collection<T> list2)
    {
        Collection<T> list = new ArrayList<T>();

        // Duplicates in list1 are kept, and every copy of an element found in list2 is dropped.
        for (T t : list1)
        {
            if (!list2.contains(t))
            {
                list.add(t);
            }
        }

        return list;
    }

    /**
     * Convert a collection to a list in order to instanciate some other object like Set or List...
     * Example, creation of a TreeSet with a comparator.
     * 
     * @param collection : the collection to convert
     * @return the new List of objects
     */
    public static <T> List<T> collectionToList(Collection<T> collection)
    {
        ArrayList<T> result = new ArrayList<T>();
        // A null collection gives an empty list, not null.
        if (collection != null)
        {
            for (T element : collection)
            {
                result.add(element);
            }
        }
        return result;
    }

    // Map features //////////////////////////////
    /**
     * Reverse a map: values become keys and vice-versa
     * 
     * @param map to reverse
     * @return reversed map
     */
    public static <V, K> Map<V, K> reverseMap(final Map<K, V> map)
    {
        Map<V, K> reverseMap = new LinkedHashMap<V, K>();

        // When values repeat, the later entry in the map's iteration order wins, and the earlier
        // key is lost.
        for (Entry<K, V> e : map.entrySet())
        {
            reverseMap.put(e.getValue(), e.getKey());
        }

        return reverseMap;
    }

    /**
     * Sort a map based on its values in a descending order.
     * 
     * @param mapToSort
     *            the map to sort
     * @return the sorted map
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMap(final Map<K, V> mapToSort)
    {
        final List<Entry<K, V>> entries = new ArrayList<>(mapToSort.size());
        entries.addAll(mapToSort.entrySet());

        // The sort is descending by value and stable, so ties keep the input order. For example,
        // {a=1, b=3, c=2} becomes {b=3, c=2, a=1}. A null value throws NullPointerException.
        Collections.sort(entries, new Comparator<Entry<K, V>>()
        {
            @Override
            public int compare(final Entry<K, V> entry1, final Entry<K, V> entry2)
            {
                return entry2.getValue().compareTo(entry1.getValue());
            }
        });

        final Map<K, V> sortedMap = new LinkedHashMap<K, V>();
        for (final Entry<K, V> entry : entries)
        {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    /////////// Convenient methods for map in order to cast object from map////////////
    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    public static boolean optBooleanFromMap(final Map<String, Object> map, final String key, final boolean defValue)
    {
        boolean res = defValue;

        // A key mapped to null gives the default.
        if (map != null && map.containsKey(key) && map.get(key) != null)
        {
            // Only "true", in any case, gives true. Any other text, such as "yes", gives false and
            // not the default.
            res = Boolean.parseBoolean(map.get(key).toString());
        }

        return res;
    }

    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    public static int optIntFromMap(final Map<String, Object> map, final String key, final int defValue)
    {
        int res = defValue;

        if (map != null && map.containsKey(key) && map.get(key) != null)
        {
            try
            {
                // The value is parsed from its text. A Double 3.0 reads as "3.0", fails to parse
                // and gives the default.
                res = Integer.valueOf(map.get(key).toString());
            }
            catch (NumberFormatException e)
            {
                res = defValue;
            }
        }

        return res;
    }

    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    public static float optFloatFromMap(final Map<String, Object> map, final String key, final float defValue)
    {
        float res = defValue;

        if (map != null && map.containsKey(key) && map.get(key) != null)
        {
            try
            {
                // Numbers are parsed from their text, so an Integer 3 gives 3.0f.
                res = Float.valueOf(map.get(key).toString());
            }
            catch (NumberFormatException e)
            {
                res = defValue;
            }
        }

        return res;
    }

    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    public static String optStringFromMap(final Map<String, Object> map, final String key, final String defValue)
    {
        String res = defValue;

        if (map != null && map.containsKey(key) && map.get(key) != null)
        {
            res = map.get(key).toString();
        }

        return res;
    }

    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    public static long optLongFromMap(final Map<String, Object> map, final String key, final long defValue)
    {
        long res = defValue;

        if (map != null && map.containsKey(key) && map.get(key) != null)
        {
            try
            {
                // Text with a fraction, such as "12.5", gives the default.
                res = Long.valueOf(map.get(key).toString());
            }
            catch (NumberFormatException e)
            {
                res = defValue;
            }
        }

        return res;
    }

    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> optHashMapFromMap(final Map<String, Object> map, final String key,
        final HashMap<String, Object> defValue)
    {
        HashMap<String, Object> res = defValue;

        // Any HashMap subclass passes, including LinkedHashMap. Other Map types give the default.
        // The stored map itself is returned, so changes reach the source map.
        if (map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof HashMap)
        {
            try
            {
                res = (HashMap<String, Object>) map.get(key);
            }
            catch (ClassCastException e)
            {
                res = defValue;
            }
        }

        return res;
    }

    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> optHashMapListFromMap(final Map<String, Object> map, final String key,
        final List<HashMap<String, Object>> defValue)
    {
        List<HashMap<String, Object>> res = defValue;

        if (map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof List)
        {
            try
            {
                // Only the list type is checked, not its elements. A non-map element fails with
                // ClassCastException only when the caller reads it.
                res = (List<HashMap<String, Object>>) map.get(key);
            }
            catch (ClassCastException e)
            {
                res = defValue;
            }
        }

        return res;
    }

    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    @SuppressWarnings("unchecked")
    public static List<Object> optListFromMap(final Map<String, Object> map, final String key, final List<Object> defValue)
    {
        List<Object> res = defValue;

        if (map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof List)
        {
            res = (List<Object>) map.get(key);
        }

        return res;
    }

    /**
     * 
     * @param map
     * @param key : the key to be looked up in the map
     * @param defValue : the default value to be returned if key doesn't exist in map
     * @return the value mapped to key, if key doesn't exist in map, return defValue
     */
    @SuppressWarnings("unchecked")
    public static List<String> optStringListFromMap(final Map<String, Object> map, final String key,
        final List<String> defValue)
    {
        List<String> res = defValue;

        if (map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof List)
        {
            try
            {
                // Elements are not checked, so a non-String element fails only when read as a
                // String.
                res = (List<String>) map.get(key);
            }
            catch (ClassCastException e)
            {
                res = defValue;
            }
        }

        return res;
    }

    /**
     * Predicate interface.
     * 
     */
    public interface Predicate<T>
    {
        boolean apply(T t);
    }
}
