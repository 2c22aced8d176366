/*
 * Serializable physics scene settings read through getters. The background colour stays a string,
 * so parsing it is left to the code that reads it, and both flags default to false.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A physics scene: background colour ("#RRGGBBAA"), accelerometer gravity and debug drawing.
 */
public class LEPhysicsLightDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private boolean _debugActivate;
	private String _bGroundColor;
	private boolean _accelerometer;

	public boolean isDebugActivate()
	{
		return _debugActivate;
	}

	public String getBGroundColor()
	{
		return _bGroundColor;
	}

	public boolean getAccelerometer()
	{
		return _accelerometer;
	}
}
