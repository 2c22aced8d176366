/*
 * Abstract base for fragments placed in the tablet main content container; each subclass supplies
 * only its name.
 */
package com.ralvavan.avecomics.tablet.fragments;

import com.ralvavan.avecomics.tablet.BaseFragment;
import com.ralvavan.glLibrary.R;

public abstract class ContentFragment extends BaseFragment{

	@Override
	public abstract String getName();

	@Override
	public int getNaturalParentID() {
		return R.id.tabletMainContentContainer;
	}

}
