package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A map centred on a place, at a zoom level and of a map type.
 */
public class LEMapDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private double _latitude;
	private double _longitude;
	private float _zoom = 10;
	private int _mapType = 1;

	public double getLatitude()
	{
		return _latitude;
	}

	public double getLongitude()
	{
		return _longitude;
	}

	public float getZoom()
	{
		return _zoom;
	}

	public int getMapType()
	{
		return _mapType;
	}
}
