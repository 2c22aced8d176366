/*
 * Serializable image element that keeps its file as a FileSource; the field is protected so
 * subclasses can reuse it.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * An image of the page.
 */
public class LEImageDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	protected FileSource _fileSource;

	public FileSource getFileSource()
	{
		return _fileSource;
	}
}
