package com.ralvavan.utils.cache;

/**
 * Pool of bitmaps kept for reuse while a document is open. The reader only releases it when it
 * closes the document; no code of the project fills it, so it holds nothing more than its instance.
 */
public class ReusedBitmapCache {

	private static ReusedBitmapCache _instance;

	public static synchronized void releaseInstance() {
		_instance = null;
	}
}
