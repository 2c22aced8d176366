package com.ralvavan.dp.reader.model.actions;

/**
 * Show the item at an index of a multi-item element (gallery, slideshow).
 */
public class AveActionChangeContentIndex extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	private int _index;

	public int getIndex()
	{
		return _index;
	}

	public void setIndex(int index)
	{
		_index = index;
	}
}
