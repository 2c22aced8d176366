package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

/**
 * Told when a bitmap leaves a cache.
 */
public interface OnEntryRemovedListener {

	void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);
}
