package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Images shown one after the other at a frame rate, looping or not.
 */
public class LEAnimatedImageDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;
}
