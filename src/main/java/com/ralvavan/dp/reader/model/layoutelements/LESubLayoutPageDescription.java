package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;

/**
 * A page of a sub-layout, scrolled vertically or horizontally.
 */
public class LESubLayoutPageDescription extends Page
{
	private static final long serialVersionUID = 1L;

	private boolean _vertical = true;

	public boolean isVertical()
	{
		return _vertical;
	}
}
