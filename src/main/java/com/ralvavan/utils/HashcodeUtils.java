/*
 * Combines values into one hash with the 17/31 scheme and skips nulls, so (null, a) hashes the
 * same as (a).
 */
package com.ralvavan.utils;

import java.util.List;

public class HashcodeUtils {

    private static int hashcode(int result, List<? extends Object> items) {
        if (items != null) {
            for (Object o : items) {
                if (o != null) {
                    result = 31 * result + o.hashCode();
                }
            }
        }

        return result;
    }

    public static int hashcode(Object... objItems) {
        int result = 17;
        for (Object o : objItems) {
            if (o != null) {
                if (o instanceof List) {
                    // A list is hashed element by element, seeded with the running result, and
                    // that value is then folded in once more.
                    result = 31 * result + hashcode(result, (List) o);
                } else {
                    result = 31 * result + o.hashCode();
                }
            }
        }
        
        return result;
    }
}
