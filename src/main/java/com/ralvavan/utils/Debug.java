package com.ralvavan.utils;

/**
 * Debug switches of the shared libraries.
 */
public class Debug {

	/**
	 * When true, the libraries write their debug logs.
	 */
	public static boolean LOGENABLED = false;
}
