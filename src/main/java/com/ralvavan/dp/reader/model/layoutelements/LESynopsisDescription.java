package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of cells (title, description, actions on tap), text optionally scaled with the page.
 */
public class LESynopsisDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	public class Cell implements Serializable
	{
		private static final long serialVersionUID = 1L;

		protected String _title;
		protected String _description;
		protected List<AveActionDescription> _actions = new ArrayList<AveActionDescription>();

		public String getTitle()
		{
			return _title;
		}

		public void setTitle(String title)
		{
			_title = title;
		}

		public String getDescription()
		{
			return _description;
		}

		public void setDescription(String description)
		{
			_description = description;
		}

		public List<AveActionDescription> getActions()
		{
			return _actions;
		}

		public void setActions(List<AveActionDescription> actions)
		{
			_actions = actions;
		}
	}

	private List<Cell> _cells = new ArrayList<Cell>();
	private boolean _scaleText;

	public List<Cell> getCells()
	{
		return _cells;
	}

	public boolean getScaleText()
	{
		return _scaleText;
	}
}
