package com.ralvavan.utils.crypto;

/**
 * Hashes of raw content (the reader checks issue files with them).
 */
public class CryptoUtils {

	/**
	 * MD5 of the bytes, in lower-case hex, as {@link MD5} gives it for texts.
	 */
	public static String md5(byte[] data) {
		return MD5.getHashString(data);
	}
}
