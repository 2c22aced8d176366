package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A video file of the document.
 */
public class LEVideoDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;
}
