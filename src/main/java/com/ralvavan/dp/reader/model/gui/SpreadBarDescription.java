package com.ralvavan.dp.reader.model.gui;

/**
 * A browse bar of spread thumbnails, optionally with page arrows.
 */
public class SpreadBarDescription extends BrowseBarDescription
{
	private static final long serialVersionUID = 1L;

	private boolean _arrows;

	public boolean useArrows()
	{
		return _arrows;
	}
}
