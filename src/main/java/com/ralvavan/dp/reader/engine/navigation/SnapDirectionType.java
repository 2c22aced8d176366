package com.ralvavan.dp.reader.engine.navigation;

/**
 * Side from which a page is reached: LEFT shows the first page of a spread, RIGHT the last.
 */
public enum SnapDirectionType {
    LEFT, RIGHT, NONE
}
