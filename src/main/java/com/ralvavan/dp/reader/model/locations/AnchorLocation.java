package com.ralvavan.dp.reader.model.locations;

/**
 * Describes a location by the name of an anchor of the document.
 */
public class AnchorLocation extends ReaderLocation
{
	private static final long serialVersionUID = 1L;

	private String _id;

	public AnchorLocation(int locationType)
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

	public String getAnchorName()
	{
		return _id;
	}
}
