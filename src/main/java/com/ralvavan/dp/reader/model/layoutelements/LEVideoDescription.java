package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A video file of the document.
 */
public class LEVideoDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private FileSource _fileSource;
	private boolean _autoPlay;
	private boolean _loop;

	public FileSource getFileSource()
	{
		return _fileSource;
	}

	public boolean isAutoPlay()
	{
		return _autoPlay;
	}

	public boolean isLoop()
	{
		return _loop;
	}
}
