package com.ralvavan.dp.reader.model.actions;

/**
 * A generic, named action whose data is an xml fragment, e.g.
 * &lt;action typeId=".." name=".."&gt;&lt;actionData number=".."/&gt;&lt;/action&gt;.
 */
public class AveGenAction extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	private String _actionName;
	private String _actionXml;

	/** For the document reader. */
	public AveGenAction()
	{
	}

	public AveGenAction(String actionName)
	{
		_actionName = actionName;
	}

	public AveGenAction(AveGenAction other)
	{
		_actionName = other._actionName;
		_actionXml = other._actionXml;
		_triggerType = other._triggerType;
		_contentId = other._contentId;
	}

	public String getActionName()
	{
		return _actionName;
	}

	public void setTypeId(String typeId)
	{
	}

	public String getActionXml()
	{
		return _actionXml;
	}

	public void setActionXml(String actionXml)
	{
		_actionXml = actionXml;
	}
}
