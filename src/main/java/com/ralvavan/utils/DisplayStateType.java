package com.ralvavan.utils;

/**
 * Display state of a browse bar, reported through BrowseBar.BrowseBarListener. No bar of the code
 * names a state yet, so the type has no constant.
 */
public enum DisplayStateType {
}
