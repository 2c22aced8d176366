package com.ralvavan.AFDebugTools;

/**
 * Forwards to {@link android.util.Log}. A null message is logged as "null" (the platform log
 * refuses null messages, and callers pass exception messages that may be null).
 */
public class Log
{
	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg)
	{
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg)
	{
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg)
	{
		android.util.Log.w(tag, String.valueOf(msg));
	}
}
