/*
 * Stores the fixed description of one comic page, filled field by field through setters while the
 * comic data is read, then queried for its file, thumbnail, colour, size and position.
 */
package com.ralvavan.xml.screen;

/**
 * This class represent a page reference file. It enables to have all the
 * information needed to retrieve a page.
 * 
 */
public class AvePageReference {
    /**
     * AveComic indexes references by this ID when one is added, so it must be set before
     * addPageReference is called.
     */
    private String _pageID;
    private String _name;
    private String _fileName;
    private String _thumbnail;
    private String _backgroundColor;
    private String _censored;

    /**
     * Size and position stay at zero until their setters are called.
     */
    private float _width;
    private float _height;
    private int _position;

    public String getPageID() {
        return _pageID;
    }

    public String getFileName() {
        return _fileName;
    }

    public String getThumbnail() {
        return _thumbnail;
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }

    public float getWidth() {
        return _width;
    }

    public float getHeight() {
        return _height;
    }

    public int getPosition() {
        return _position;
    }

    public void setPageID(String pageID) {
        this._pageID = pageID;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setFileName(String fileName) {
        this._fileName = fileName;
    }

    public void setThumbnail(String thumbnail) {
        this._thumbnail = thumbnail;
    }

    public void setBackgroundColor(String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    public void setCensored(String censored) {
        this._censored = censored;
    }

    public void setWidth(float width) {
        this._width = width;
    }

    public void setHeight(float height) {
        this._height = height;
    }

    public void setPosition(int position) {
        this._position = position;
    }

}
