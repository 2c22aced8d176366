/*
 * Maps the legacy BookmarkNote table, adding note text and a date to the shared BookmarkItem
 * columns.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "BookmarkNote")
public class BookmarkNote extends BookmarkItem {

    @DatabaseField(columnName = "text")
    protected String _text;

    @DatabaseField(columnName = "date")
    protected Date _date;

    /**
     * The date defaults to now; when a row is read from the table, ORMLite overwrites it with the
     * stored value.
     */
    public BookmarkNote(){
        super();
        _date = new Date();
    }

    public String getText() {
        return _text;
    }
}
