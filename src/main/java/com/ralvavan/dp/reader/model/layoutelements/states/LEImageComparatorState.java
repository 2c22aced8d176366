package com.ralvavan.dp.reader.model.layoutelements.states;

/**
 * Cursor position and selected before/after images of an image comparator (-1: none).
 */
public class LEImageComparatorState extends LayoutElementState
{
	private static final long serialVersionUID = 1L;

	private int _cursorPosition;
	private int _beforeGalleryPosition = -1;
	private int _afterGalleryPosition = -1;

	public int getCursorPosition()
	{
		return _cursorPosition;
	}

	public void setCursorPosition(int cursorPosition)
	{
		_cursorPosition = cursorPosition;
	}

	public int getBeforeGalleryPosition()
	{
		return _beforeGalleryPosition;
	}

	public void setBeforeGalleryPosition(int beforeGalleryPosition)
	{
		_beforeGalleryPosition = beforeGalleryPosition;
	}

	public int getAfterGalleryPosition()
	{
		return _afterGalleryPosition;
	}

	public void setAfterGalleryPosition(int afterGalleryPosition)
	{
		_afterGalleryPosition = afterGalleryPosition;
	}
}
