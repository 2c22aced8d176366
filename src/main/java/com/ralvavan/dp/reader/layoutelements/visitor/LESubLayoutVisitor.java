package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

/**
 * Visits the sub-layout elements of a page (see LayoutElement#accept).
 */
public interface LESubLayoutVisitor {

	public void visit(LESubLayout layoutElement);
}
