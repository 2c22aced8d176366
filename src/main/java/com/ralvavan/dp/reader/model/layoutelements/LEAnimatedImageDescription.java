package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Images shown one after the other at a frame rate, looping or not.
 */
public class LEAnimatedImageDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private List<FileSource> _frames = new ArrayList<FileSource>();
	private int _frameRate = 12;
	private boolean _loop = true;

	public List<FileSource> getFrames()
	{
		return _frames;
	}

	public int getFrameRate()
	{
		return _frameRate;
	}

	public boolean isLoop()
	{
		return _loop;
	}
}
