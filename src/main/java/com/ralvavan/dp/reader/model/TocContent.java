package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of contents entry and its sub-entries. The document's root entry only holds children.
 */
public class TocContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _title;
	private String _subTitle;
	private FileSource _preview;
	private ReaderLocation _location;
	private List<TocContent> _items = new ArrayList<TocContent>();

	public List<TocContent> getChildren()
	{
		return _items;
	}

	public ReaderLocation getLocation()
	{
		return _location;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getSubTitle()
	{
		return _subTitle;
	}

	/**
	 * @return the preview's file path, or null.
	 */
	public String getPreview()
	{
		return _preview != null ? _preview.getAbsoluteFilePath() : null;
	}
}
