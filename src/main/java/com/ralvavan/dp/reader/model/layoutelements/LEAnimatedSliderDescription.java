/*
 * Serializable slider element that holds its cells in order. Each Cell keeps its image as a
 * FileSource and exposes it as an absolute path.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Cells (image, title, description, actions on tap) slid one after the other.
 */
public class LEAnimatedSliderDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	public static class Cell implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String _title;
		private String _description;
		private FileSource _image;
		private List<AveActionDescription> _actions = new ArrayList<AveActionDescription>();

		public String getTitle()
		{
			return _title;
		}

		public String getDescription()
		{
			return _description;
		}

		/**
		 * Null when the cell has no image, otherwise the file source's absolute path.
		 */
		public String getImagePath()
		{
			return _image != null ? _image.getAbsoluteFilePath() : null;
		}

		public List<AveActionDescription> getActions()
		{
			return _actions;
		}
	}

	/**
	 * Starts as an empty list rather than null, so getCells can be iterated even when no cell was
	 * set; each cell's action list starts empty the same way.
	 */
	private List<Cell> _cells = new ArrayList<Cell>();

	public List<Cell> getCells()
	{
		return _cells;
	}
}
