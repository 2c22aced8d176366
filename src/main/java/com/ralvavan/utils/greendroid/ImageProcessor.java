package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Transforms a loaded image before it is cached and shown. The process id tells the results of
 * different processors (or settings) apart in the cache.
 */
public interface ImageProcessor
{
	Bitmap processImage(Bitmap bitmap);

	String getProcessId();
}
