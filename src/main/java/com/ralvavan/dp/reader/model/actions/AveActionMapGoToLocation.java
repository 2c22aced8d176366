/*
 * Describes an action aimed at a map element, with setters for latitude, longitude, zoom and map
 * type.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Move a map element's camera.
 */
public class AveActionMapGoToLocation extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	public void setLatitude(double latitude)
	{
	}

	public void setLongitude(double longitude)
	{
	}

	public void setZoom(double zoom)
	{
	}

	public void setMapType(int mapType)
	{
	}
}
