package com.ralvavan.xml.screen;

/**
 * Class description AveDevice
 * A device type a comic is laid out for, with its screen size. The cinematic
 * of a comic is chosen by this type.
 * 
 */
public class AveDevice
{
	private String _type;
	private float _width;
	private float _height;

	public AveDevice(String type, float width, float height)
	{
		this._type = type;
		this._width = width;
		this._height = height;
	}

	public String getType()
	{
		return _type;
	}

	public float getWidth()
	{
		return _width;
	}

	public float getHeight()
	{
		return _height;
	}
}
