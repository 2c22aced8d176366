package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;

/**
 * One menu bar item: its type (the reader's action), menu group and order, title, icon (a drawable
 * of the reader named by materialIcon, or an image file) and the action it carries.
 */
public class MenuBarItemDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int _type;
	private int _groupID;
	private int _order;
	private String _title;
	private String _materialIcon;
	private FileSource _image;
	/** A MenuItem.SHOW_AS_ACTION_* value; 1 is "if room". */
	private int _showAsAction = 1;
	private AveActionDescription _aveAction;

	public MenuBarItemDescription()
	{
	}

	public int getType()
	{
		return _type;
	}

	public void setType(int type)
	{
		_type = type;
	}

	public int getGroupID()
	{
		return _groupID;
	}

	public int getOrder()
	{
		return _order;
	}

	/**
	 * @return the title, or a word naming the item's type when it has none.
	 */
	public String getTitleOrDefault(Context context)
	{
		if (!TextUtils.isEmpty(_title))
			return _title;
		switch (_type)
		{
			case 11:
				return "Bookmark";
			case 12:
				return "Note";
			case 13:
				return "Bookmarks";
			case 16:
				return "Search";
			case 20:
				return "Contents";
			case -1337:
				return "Debug";
			default:
				return "";
		}
	}

	/**
	 * @return the drawable named by materialIcon, or -1 when there is none.
	 */
	public int getMaterialResID()
	{
		if (!TextUtils.isEmpty(_materialIcon))
		{
			try
			{
				return R.drawable.class.getField(_materialIcon).getInt(null);
			}
			catch (Exception e)
			{
				// unknown drawable: no material icon
			}
		}
		return -1;
	}

	public String getImageFilePath()
	{
		return _image != null ? _image.getAbsoluteFilePath() : null;
	}

	public int getShowAsActionPolicy()
	{
		return _showAsAction;
	}

	public AveActionDescription getAveAction()
	{
		return _aveAction;
	}
}
