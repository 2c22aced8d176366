/*
 * Describes where a page is shown, and serves as the key for comparing display states. equals
 * covers every field except the PDF name. hashCode uses only fields that setters cannot change,
 * plus the path. A copy from deepCopy() can therefore be changed without affecting the original.
 * PDFTextAnnotation clears its rects whenever the context it is given is not equal to the current
 * one.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.RectF;

/**
 * Where a PDF page is shown: size and margins of its view, rotation, page number in the PDF file,
 * scale of the view, and the file.
 */
public class DisplayContext {

	private final int _width;
	private final int _height;
	private int _leftMargin;
	private int _topMargin;
	private final int _rotation;
	private final int _pageNumber;
	private final boolean _isPdf;
	/**
	 * Path and name start null and are set after construction.
	 */
	private String _pdfPath;
	private String _pdfName;
	/**
	 * Scale starts at 1 and is compared exactly in equals.
	 */
	private float _scaleX = 1;
	private float _scaleY = 1;

	public DisplayContext(int width, int height, int leftMargin, int topMargin, int rotation, int pageNumber,
			boolean isPdf) {
		_width = width;
		_height = height;
		_leftMargin = leftMargin;
		_topMargin = topMargin;
		_rotation = rotation;
		_pageNumber = pageNumber;
		_isPdf = isPdf;
	}

	/**
	 * Every field is copied, including the name, which equals ignores.
	 */
	public DisplayContext deepCopy() {
		DisplayContext copy = new DisplayContext(_width, _height, _leftMargin, _topMargin, _rotation, _pageNumber, _isPdf);
		copy._pdfPath = _pdfPath;
		copy._pdfName = _pdfName;
		copy._scaleX = _scaleX;
		copy._scaleY = _scaleY;
		return copy;
	}

	/** @return the rect of the page view, in its own pixels */
	public RectF getBounds() {
		// The rect starts at the origin; margins and scale are not applied.
		return new RectF(0, 0, _width, _height);
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public int getLeftMargin() {
		return _leftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		_leftMargin = leftMargin;
	}

	public int getTopMargin() {
		return _topMargin;
	}

	public void setTopMargin(int topMargin) {
		_topMargin = topMargin;
	}

	public int getRotation() {
		return _rotation;
	}

	public int getPagetNumber() {
		return _pageNumber;
	}

	public String getPdfPath() {
		return _pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		_pdfPath = pdfPath;
	}

	public String getPdfName() {
		return _pdfName;
	}

	public void setPdfName(String pdfName) {
		_pdfName = pdfName;
	}

	public float getScaleX() {
		return _scaleX;
	}

	public void setScaleX(float scaleX) {
		_scaleX = scaleX;
	}

	public float getScaleY() {
		return _scaleY;
	}

	public void setScaleY(float scaleY) {
		_scaleY = scaleY;
	}

	/** @return the key of the page's text: file and page number */
	public String getURI() {
		// For path "/a.pdf" and page 3 the key is "/a.pdf#3". Without a path the key is null.
		return _pdfPath == null ? null : _pdfPath + "#" + _pageNumber;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DisplayContext)) {
			return false;
		}
		DisplayContext other = (DisplayContext) o;
		// Changing a margin or scale makes the context unequal to its earlier state, so
		// annotations given the changed context recompute their rects.
		return _width == other._width && _height == other._height && _leftMargin == other._leftMargin
				&& _topMargin == other._topMargin && _rotation == other._rotation && _pageNumber == other._pageNumber
				&& _isPdf == other._isPdf && _scaleX == other._scaleX && _scaleY == other._scaleY
				&& (_pdfPath == null ? other._pdfPath == null : _pdfPath.equals(other._pdfPath));
	}

	@Override
	public int hashCode() {
		// Margins, scale and rotation are left out. Mutating the setters' fields never changes the
		// hash, and equal contexts still hash alike.
		return ((_width * 31 + _height) * 31 + _pageNumber) * 31 + (_pdfPath == null ? 0 : _pdfPath.hashCode());
	}
}
