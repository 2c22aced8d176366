package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * A named target in the document: a page of an article, or a marker inside a sub-layout.
 */
public class Anchor implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum AnchorType
	{
		Page, SublayoutMarker
	}

	private String _name;
	private AnchorType _anchorType = AnchorType.Page;
	private int _articleIndex;
	private int _pageIndexInArticle;
	private String _layoutElementID;

	public AnchorType getAnchorType()
	{
		return _anchorType;
	}

	public String getName()
	{
		return _name;
	}

	public int getArticleIndex()
	{
		return _articleIndex;
	}

	public int getPageIndexInArticle()
	{
		return _pageIndexInArticle;
	}

	/**
	 * @return the id of the marker (sub-layout anchors) or of the element the anchor points at.
	 */
	public String getLayoutElementID()
	{
		return _layoutElementID;
	}
}
