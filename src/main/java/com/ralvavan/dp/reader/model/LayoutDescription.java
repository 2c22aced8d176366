package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;

import java.io.Serializable;

/**
 * What a layout is made for: its code ("V" portrait, "H" landscape, "B" both, as PDF documents
 * use) and the browse bar it shows.
 */
public class LayoutDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Equal to Configuration.ORIENTATION_PORTRAIT. */
	public static final int LAYOUT_ORIENTATION_VERTICAL = 1;
	/** Equal to Configuration.ORIENTATION_LANDSCAPE. */
	public static final int LAYOUT_ORIENTATION_HORIZONTAL = 2;
	public static final int LAYOUT_ORIENTATION_BOTH = 0;

	private String _code = "B";
	private BrowseBarDescription _browseBar = new BrowseBarDescription();

	public String getCode()
	{
		return _code;
	}

	public int getOrientation()
	{
		if ("V".equals(_code))
			return LAYOUT_ORIENTATION_VERTICAL;
		if ("H".equals(_code))
			return LAYOUT_ORIENTATION_HORIZONTAL;
		return LAYOUT_ORIENTATION_BOTH;
	}

	public BrowseBarDescription getBrowseBar()
	{
		return _browseBar;
	}
}
