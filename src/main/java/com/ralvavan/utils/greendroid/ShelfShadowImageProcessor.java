package com.ralvavan.utils.greendroid;

/**
 * Shadow of a cover standing on a shelf: the image keeps its bottom edge on the bottom of the
 * result, and a blurred shadow spreads over the padding on its left, top and right.
 */
public class ShelfShadowImageProcessor extends ShadowImageProcessor
{
	public void setShadowPadding(int shadowPadding)
	{
		setShadowSize(shadowPadding);
	}

	@Override
	protected int getBottomPadding()
	{
		return 0;
	}
}
