package com.ralvavan.dp.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A zone of a spread, relative to the spread's size (0..1), that holds some layout elements.
 */
public class Scene implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _id;
	private Constants.Rect _rect = new Constants.Rect();
	private List<String> _layoutElementIds = new ArrayList<String>();

	public String getId()
	{
		return _id;
	}

	public Constants.Rect getRect()
	{
		return _rect;
	}

	public List<String> getLayoutElementIds()
	{
		return _layoutElementIds;
	}
}
