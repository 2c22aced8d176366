package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame of the page holding pages of its own (scrollable sub-layout).
 */
public class LESubLayoutDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private List<LESubLayoutPageDescription> _pages = new ArrayList<LESubLayoutPageDescription>();

	public List<LESubLayoutPageDescription> getPages()
	{
		return _pages;
	}
}
