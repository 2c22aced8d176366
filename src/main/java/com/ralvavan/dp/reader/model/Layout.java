package com.ralvavan.dp.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages (or spreads) of an article for one orientation.
 */
public class Layout implements Serializable
{
	private static final long serialVersionUID = 1L;

	private LayoutDescription _layoutDescription = new LayoutDescription();
	private List<Page> _pages = new ArrayList<Page>();

	public LayoutDescription getLayoutDescription()
	{
		return _layoutDescription;
	}

	public List<Page> getPages()
	{
		return _pages;
	}
}
