package com.ralvavan.dp.reader.model;

/**
 * Size a preview must be scaled to: a width, a height or both (the larger side), exactly or at most.
 */
public class PreviewConstraint
{
	public static final int PREVIEW_CONSTRAINT_WIDTH = 0;
	public static final int PREVIEW_CONSTRAINT_HEIGHT = 1;
	public static final int PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT = 2;

	public int orientation;
	public int size;
	public boolean exactly;

	public PreviewConstraint(int orientation, int size, boolean exactly)
	{
		this.orientation = orientation;
		this.size = size;
		this.exactly = exactly;
	}
}
