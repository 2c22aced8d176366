/*
 * Holds a heap-logging hook whose body is empty, so calls have no effect.
 */
package com.ralvavan.avecomics.phone;

public class AFUtils {

	public static void logHeap(Class<?> pClass) {
	}

}
