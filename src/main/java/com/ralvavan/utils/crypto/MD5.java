package com.ralvavan.utils.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text, as 32 lower-case hexadecimal digits. The single MD5 implementation of the project.
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @param text hashed from its UTF-8 bytes
     * @return the digest in lower-case hex, or null when text is null
     */
    public static String getHashString(String text) {
        if (text == null)
            return null;
        return getHashString(text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * @return the digest of the bytes in lower-case hex
     */
    public static String getHashString(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(data);
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
