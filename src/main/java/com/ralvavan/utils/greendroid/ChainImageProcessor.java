/*
 * Chains image processors in constructor order, feeding each one's output bitmap into the next.
 * getProcessId joins this class name with each member's id, so chains that differ in members or
 * order get different ids.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

public class ChainImageProcessor implements ImageProcessor
{
	
	ImageProcessor[] mProcessors;
	StringBuilder _stringBuilder;
	
	public ChainImageProcessor(ImageProcessor... processors)
	{
		mProcessors = processors;
		_stringBuilder = new StringBuilder();
	}
	
	@Override
	public Bitmap processImage(Bitmap bitmap)
	{
		for (ImageProcessor processor : mProcessors)
		{
			bitmap = processor.processImage(bitmap);
		}
		
		return bitmap;
	}

	@Override
	public String getProcessId()
	{
		// The builder is kept between calls, so it is emptied first.
		_stringBuilder.setLength(0);
		_stringBuilder.append(this.getClass().getName());
		for (ImageProcessor processor : mProcessors)
		{
			_stringBuilder.append(processor.getProcessId());
		}
		return _stringBuilder.toString();
	}

}
