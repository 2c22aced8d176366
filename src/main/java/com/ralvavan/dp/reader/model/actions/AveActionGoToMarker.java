package com.ralvavan.dp.reader.model.actions;

/**
 * Go to a marker (anchor) of the document.
 */
public class AveActionGoToMarker extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	private String _markerId;

	public String getMarkerId()
	{
		return _markerId;
	}

	public void setMarkerId(String markerId)
	{
		_markerId = markerId;
	}
}
