package com.ralvavan.dp.reader.engine.navigation;

/**
 * A pager cell: the pager of its sub pages (or null) and the container of its current page.
 */
public interface ILayoutPager {

    Pager getPager();

    LayoutContainer getLayoutContainer();
}
