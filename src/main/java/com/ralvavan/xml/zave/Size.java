package com.ralvavan.xml.zave;

/**
 * A width and a height in float units (device points or page units).
 */
public class Size {
	public float width;
	public float height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String toString() {
		return width + "x" + height;
	}
}
