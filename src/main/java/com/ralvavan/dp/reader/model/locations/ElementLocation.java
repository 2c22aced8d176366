package com.ralvavan.dp.reader.model.locations;

/**
 * Describes a location by the id of a layout element of the document.
 */
public class ElementLocation extends ReaderLocation
{
	private static final long serialVersionUID = 1L;

	private String _id;

	public ElementLocation(int locationType)
	{
		super(locationType);
	}

	@Override
	public void setLocation(String location)
	{
		_id = location;
	}

	@Override
	public String getLocation()
	{
		return _id;
	}

	public String getElementID()
	{
		return _id;
	}
}
