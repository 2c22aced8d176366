/*
 * Serializable settings for the page browse bar, read through getters; the fields are protected so
 * subclasses can add their own settings on top.
 */
package com.ralvavan.dp.reader.model.gui;

import java.io.Serializable;

/**
 * The bar to browse the document's pages: height (dp), colours, position (0 bottom, 1 top).
 */
public class BrowseBarDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Height defaults to 44; both colours are ARGB ints with full alpha.
	 */
	protected int _height = 44;
	protected int _backgroundColor = 0xFF202020;
	protected int _color = 0xFFFFFFFF;
	protected int _position;
	protected boolean _translucent;

	public int getHeight()
	{
		return _height;
	}

	public int getBackgroundColor()
	{
		return _backgroundColor;
	}

	public int getColor()
	{
		return _color;
	}

	public int getPosition()
	{
		return _position;
	}

	public boolean isTranslucent()
	{
		return _translucent;
	}
}
