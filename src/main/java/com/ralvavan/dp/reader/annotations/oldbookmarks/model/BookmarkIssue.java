/*
 * Maps one legacy BookmarkIssue row, keyed by IssueId, with its bookmarks and notes loaded eagerly
 * as foreign collections. Child rows link back through their issueId column, and migration walks
 * both collections for each issue.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "BookmarkIssue")
public class BookmarkIssue {
    /**
     * Issue id string used as the primary key and copied into every migrated annotation of this
     * issue.
     */
    @DatabaseField(columnName = "IssueId", id = true)
    private String _issueId;

    @ForeignCollectionField(columnName = "bookmarks", eager=true)
    private ForeignCollection<Bookmark> _bookmarks;

    @ForeignCollectionField(columnName = "bookmarkNotes", eager=true)
    private ForeignCollection<BookmarkNote> _bookmarkNotes;

    public ForeignCollection<Bookmark> getBookmarks() {
        return _bookmarks;
    }

    public ForeignCollection<BookmarkNote> getBookmarkNotes() {
        return _bookmarkNotes;
    }

    public String getId(){
        return _issueId;
    }
}
