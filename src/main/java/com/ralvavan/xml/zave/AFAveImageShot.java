/*
 * A scene shot that also carries an image path and pixel size, and can hold the Android ImageView
 * that displays it.
 */
package com.ralvavan.xml.zave;

import android.widget.ImageView;

public class AFAveImageShot extends AFAveSceneShot {
	
	private ImageView _imageView = null;
	private String _imagePath = "";
	private int _width = 0;
	private int _heigth = 0;
	private AFAveArticle _parent = null;

	public	AFAveImageShot(){		
	}

	/**
	 * Timing, easing, alignment and rectangle come from the given shot before the image data is
	 * set.
	 */
	public AFAveImageShot(AFAveSceneShot shot, String imagePath, int width, int height)
	{
		super(shot);						
		_imagePath =  imagePath;
		_width = width;
		_heigth = height;
	}	
	
	public void setImageView(ImageView _imageView) {
		this._imageView = _imageView;
	}
	public ImageView getImageView() {
		return _imageView;
	}

	public String getImagePath() {
		return _imagePath;
	}
}
