package com.ralvavan.dp.reader.model.layoutelements;

/**
 * A PDF page drawn as a page's background.
 */
public class LEBackgroundPDFDescription extends LEPDFDescription
{
	private static final long serialVersionUID = 1L;
}
