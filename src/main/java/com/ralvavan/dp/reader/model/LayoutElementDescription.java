package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Common description of a layout element: id, frame in the page, background colour, whether it
 * takes touches, its actions and its load status.
 */
public class LayoutElementDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _id;
	/** Frame in page coordinates. */
	protected Constants.Rect _rect = new Constants.Rect();
	protected int _backgroundColor;
	protected boolean _userInteraction = true;
	protected List<AveActionDescription> _actions = new ArrayList<AveActionDescription>();
	protected Status _status = new Status();
	protected ReaderSettings _readerSettings;
	protected LayoutElementState _state;

	public String getID()
	{
		return _id;
	}

	public Constants.Rect getRect()
	{
		return _rect;
	}

	public int getBackgroundColor()
	{
		return _backgroundColor;
	}

	public boolean isUserInteractionEnable()
	{
		return _userInteraction;
	}

	public List<AveActionDescription> getActions()
	{
		return _actions;
	}

	public Status getStatus()
	{
		return _status;
	}

	public ReaderSettings getReaderSettings()
	{
		return _readerSettings;
	}

	public void setReaderSettings(ReaderSettings readerSettings)
	{
		_readerSettings = readerSettings;
	}

	/**
	 * Keeps an element's saved state in its description, so that it travels with the description
	 * (e.g. to the fullscreen activity).
	 */
	public void injectState(LayoutElementState state)
	{
		_state = state;
	}

	public LayoutElementState getInjectedState()
	{
		return _state;
	}
}
