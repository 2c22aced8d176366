package com.ralvavan.dp.reader.model;

import java.io.File;
import java.io.Serializable;

/**
 * A file or folder of the document, given by its path relative to the document folder.
 */
public class FileSource implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _documentPath;
	private String _relativePath;
	private Constants.FileSourceType _type = Constants.FileSourceType.File;

	public FileSource(String documentPath, String relativePath)
	{
		_documentPath = documentPath;
		_relativePath = relativePath;
		if (new File(getAbsoluteFilePath()).isDirectory())
			_type = Constants.FileSourceType.Folder;
	}

	public String getAbsoluteFilePath()
	{
		return _documentPath + File.separator + _relativePath;
	}

	public String getRelativePath()
	{
		return _relativePath;
	}

	public Constants.FileSourceType getType()
	{
		return _type;
	}
}
