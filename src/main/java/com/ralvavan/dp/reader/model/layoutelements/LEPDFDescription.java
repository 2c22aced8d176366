package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * One page (0-based) of a PDF file of the document.
 */
public class LEPDFDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	protected FileSource _fileSource;
	protected int _pageIndex;

	public FileSource getFileSource()
	{
		return _fileSource;
	}

	public int getPageIndex()
	{
		return _pageIndex;
	}
}
