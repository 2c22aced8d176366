package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A web page: a file of the document, or a web address.
 */
public class LEWebViewDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private FileSource _fileSource;

	public FileSource getFileSource()
	{
		return _fileSource;
	}
}
