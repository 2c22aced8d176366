package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A map centred on a place, at a zoom level and of a map type.
 */
public class LEMapDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;
}
