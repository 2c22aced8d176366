package com.ralvavan.dp.reader.model.actions;

/**
 * Move a map element's camera.
 */
public class AveActionMapGoToLocation extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	private double _latitude;
	private double _longitude;
	private double _zoom;
	private int _mapType;

	public double getLatitude()
	{
		return _latitude;
	}

	public void setLatitude(double latitude)
	{
		_latitude = latitude;
	}

	public double getLongitude()
	{
		return _longitude;
	}

	public void setLongitude(double longitude)
	{
		_longitude = longitude;
	}

	public double getZoom()
	{
		return _zoom;
	}

	public void setZoom(double zoom)
	{
		_zoom = zoom;
	}

	public int getMapType()
	{
		return _mapType;
	}

	public void setMapType(int mapType)
	{
		_mapType = mapType;
	}
}
