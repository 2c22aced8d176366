package com.ralvavan.dp.reader.model;

/**
 * How a highlighted zone (search result, selection) is painted.
 */
public class HighlightStyle
{
	private int _color;
	private float _alpha;
	private int _padding;
	private Integer _borderColor;
	private float _thickness;

	public HighlightStyle(int color, float alpha, int padding, Integer borderColor, float thickness)
	{
		_color = color;
		_alpha = alpha;
		_padding = padding;
		_borderColor = borderColor;
		_thickness = thickness;
	}

	public int getColor()
	{
		return _color;
	}

	/**
	 * @return 0 (transparent) to 1 (opaque).
	 */
	public float getAlpha()
	{
		return _alpha;
	}

	public int getPadding()
	{
		return _padding;
	}

	/**
	 * @return null for no border.
	 */
	public Integer getBorderColor()
	{
		return _borderColor;
	}

	public float getThickness()
	{
		return _thickness;
	}
}
