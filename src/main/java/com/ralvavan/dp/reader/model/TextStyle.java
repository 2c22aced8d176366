package com.ralvavan.dp.reader.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Font, size, colour and alignment of a text element, written as an inline style or as CSS. The
 * size follows the page's zoom (text scale).
 */
public class TextStyle implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _fontFamily;
	private float _fontSize = 14f;
	private String _color;
	private String _textAlign;
	private double _textScale = 1;

	public void setTextScale(double textScale)
	{
		_textScale = textScale;
	}

	private String declarations()
	{
		StringBuilder sb = new StringBuilder();
		if (_fontFamily != null)
			sb.append("font-family:").append(_fontFamily).append(';');
		sb.append("font-size:").append(String.format(Locale.US, "%.1f", _fontSize * _textScale)).append("px;");
		if (_color != null)
			sb.append("color:").append(_color).append(';');
		if (_textAlign != null)
			sb.append("text-align:").append(_textAlign).append(';');
		return sb.toString();
	}

	/**
	 * @return a style attribute: style="..." with the given declarations added.
	 */
	public String toHtmlStyleAttibute(String extra)
	{
		return "style=\"" + declarations() + (extra != null ? extra : "") + "\"";
	}

	/**
	 * @return a CSS rule for the body, with the given declarations added.
	 */
	public String toCSSAttibute(String extra)
	{
		return "body{" + declarations() + (extra != null ? extra : "") + "}";
	}
}
