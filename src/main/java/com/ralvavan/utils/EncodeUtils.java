package com.ralvavan.utils;

import com.ralvavan.utils.crypto.MD5;

/**
 * Encodings of user values sent to the servers.
 */
public class EncodeUtils {

    /**
     * Lower-case hex MD5, the same as {@link MD5#getHashString(String)}.
     */
    public static String md5(String text) {
        return MD5.getHashString(text);
    }
}
