package com.ralvavan.dp.reader.model.layoutelements.states;

import java.io.Serializable;

/**
 * Saved state of a layout element, restored into another view of the same element.
 */
public class LayoutElementState implements Serializable
{
	private static final long serialVersionUID = 1L;
}
