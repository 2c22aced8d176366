package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

/**
 * Visits the media elements of a page (see LayoutElement#accept).
 */
public interface LayoutElementMediaVisitor {

	public void visit(LayoutElementMedia<?> layoutElement);
}
