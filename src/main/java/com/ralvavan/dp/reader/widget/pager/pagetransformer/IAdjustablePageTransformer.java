package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.support.v4.view.ViewPager;

/**
 * Interface to explain which behavior for objects that implement this interface:<br>
 * - objects can transform its pages according to their orientation
 */
public interface IAdjustablePageTransformer extends ViewPager.PageTransformer
{

}
