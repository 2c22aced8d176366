package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

/**
 * An action of the document: what triggers it and the id of the content (layout element) it acts
 * on. Subclasses carry the action's data.
 */
public class AveActionDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum TriggerType
	{
		Click, FinishedGoToArticlePage, PageVisible
	}

	protected TriggerType _triggerType = TriggerType.Click;
	protected String _contentId;

	public TriggerType getTriggerType()
	{
		return _triggerType;
	}

	public void setTriggerType(TriggerType triggerType)
	{
		_triggerType = triggerType;
	}

	public String getContentId()
	{
		return _contentId;
	}

	public void setContentId(String contentId)
	{
		_contentId = contentId;
	}
}
