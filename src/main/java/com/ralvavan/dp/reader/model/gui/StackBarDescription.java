package com.ralvavan.dp.reader.model.gui;

/**
 * A browse bar showing each article as a stack of pages.
 */
public class StackBarDescription extends BrowseBarDescription
{
	private static final long serialVersionUID = 1L;

	private int _articleGap = 20;
	private int _pageGap = 4;
	private int _scrollDeceleration;

	public int getArticleGap()
	{
		return _articleGap;
	}

	public int getPageGap()
	{
		return _pageGap;
	}

	public int getScrollDeceleration()
	{
		return _scrollDeceleration;
	}
}
