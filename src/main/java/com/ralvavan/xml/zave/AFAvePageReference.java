/*
 * Describes a page before it is loaded: its id, display name, file name, size and a background
 * colour that defaults to white {1,1,1}.
 */
package com.ralvavan.xml.zave;

import com.ralvavan.playeranime.AFAvePlayerRenderer;

public class AFAvePageReference {
	private float[] _backgroundColor = {1.0f, 1.0f, 1.0f};
	public String pageId;
	public String pageName;
	public String fileName;
	public Size pageSize;
	
	public AFAvePageReference(String _pageId, String _pageName, String _fileName, Size _pageSize) {
		pageId = _pageId;
		pageName = _pageName;
		fileName = _fileName;
		pageSize = _pageSize;
    }

	public String getPageId() {
		return pageId;
	}
	public String getFileName() { return fileName;}
	public Size getPageSize() {return pageSize;}
	public float[] getBackgroundColor()
    {
        return _backgroundColor;
    }
	/**
	 * Replaces the colour with the float array that the renderer's hex helper produces from the
	 * string.
	 */
	public void setBackgroundColor(String backgroungColor){
        _backgroundColor = AFAvePlayerRenderer.hexaTofloatColor(backgroungColor);	
    }	
	/**
	 * pageSize must be set, because its toString is called directly.
	 */
	public String toString() {
		return "Page id=" + pageId + " name=" + pageName + " fileName=" + fileName + " size=" + pageSize.toString();
	}
}
