package com.ralvavan.dp.reader.model.actions;

/**
 * Show the item at an index of a multi-item element (gallery, slideshow).
 */
public class AveActionChangeContentIndex extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	public void setIndex(int index)
	{
	}
}
