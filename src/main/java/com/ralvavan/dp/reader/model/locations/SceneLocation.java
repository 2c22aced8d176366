package com.ralvavan.dp.reader.model.locations;

/**
 * Describes a location by the id of a scene of the document.
 */
public class SceneLocation extends ReaderLocation
{
	private static final long serialVersionUID = 1L;

	private String _id;

	public SceneLocation(int locationType)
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

	public String getSceneId()
	{
		return _id;
	}
}
