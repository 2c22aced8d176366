package com.ralvavan.tasks;

/**
 * Debug switches of the task engine.
 */
public class Debug {

	/**
	 * When true, tasks write timing logs.
	 */
	public static boolean LOGENABLED = false;
}
