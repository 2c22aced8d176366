/*
 * Serializable menu bar settings with defaults, read through getters, plus a lookup that tells
 * whether any item has a given type.
 */
package com.ralvavan.dp.reader.model.gui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's menu bar: height (dp), colours, position (0 bottom, 1 top) and items.
 */
public class MenuBarDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean _enable = true;
	private int _height = 48;
	private int _backgroundColor = 0xFF202020;
	private int _color = 0xFFFFFFFF;
	/**
	 * Defaults to 1, unlike the browse bar's position, which defaults to 0.
	 */
	private int _position = 1;
	private boolean _translucent;
	private List<MenuBarItemDescription> _items = new ArrayList<MenuBarItemDescription>();

	public boolean isEnable()
	{
		return _enable;
	}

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

	public List<MenuBarItemDescription> getItems()
	{
		return _items;
	}

	/**
	 * Scans the items in order and compares each type, returning true at the first match and false
	 * for an empty list. For example, items of types 11 and 16 give true for 16.
	 */
	public boolean containsItem(int type)
	{
		for (MenuBarItemDescription item : _items)
		{
			if (item.getType() == type)
				return true;
		}
		return false;
	}
}
