package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A set of images shown one at a time (gallery, slideshow).
 */
public class LEImageCollectionDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;
}
