/*
 * Maps the legacy Bookmark table; all its columns come from BookmarkItem.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Bookmark")
public class Bookmark extends BookmarkItem {
}
