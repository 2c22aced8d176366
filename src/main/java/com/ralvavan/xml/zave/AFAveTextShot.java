/*
 * A scene shot carrying text and a background colour kept as a string, defaulting to "0".
 */
package com.ralvavan.xml.zave;

public class AFAveTextShot extends AFAveSceneShot {

	private String _text = "";
	private AFAveArticle _parent = null;
	private String _backgroundColor = "0";
	public	AFAveTextShot(){		
	}

	/**
	 * Copies timing, easing, alignment and rectangle from the given shot, then stores the colour
	 * string.
	 */
	public AFAveTextShot(AFAveSceneShot shot, String color)
	{
		super(shot);		
		_backgroundColor = color;
		
	}	
	
	public void setText(String _text) {
		this._text = _text;
	}
	public String getText() {
		return _text;
	}

	public String getBackgroundColor() {
		return _backgroundColor;
	}
}
