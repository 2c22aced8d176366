/*
 * Holds the columns shared by legacy bookmarks and notes: article and page ids, their names, a
 * title and the owning issue.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Objects;

public abstract class BookmarkItem implements Comparable<BookmarkItem>{
    @DatabaseField(columnName = "articleId", index=true)
    protected Integer _articleId = 0;

    @DatabaseField(columnName = "pageId", index=true)
    protected Integer _pageId = 0;

    @DatabaseField(columnName = "articleName", index=true)
    private String _articleName = "";

    @DatabaseField(columnName = "pageName", index=true)
    private String _pageName = "";

    @DatabaseField(columnName = "title")
    protected String _title = "";

    /** The issue whose bookmarkNotes or bookmarks list this item. */
    @DatabaseField(columnName = "issueId", foreign = true)
    protected BookmarkIssue _issue;

    /**
     * Unboxes the stored Integer, which starts at 0.
     */
    public int getPageId(){
        return _pageId;
    }

    public int getArticleId(){
        return _articleId;
    }

    public String getTitle() {
        return _title;
    }

    /**
     * Equality uses article and page ids only, so a Bookmark and a BookmarkNote on the same page
     * are equal despite different titles or types.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o != null && o instanceof BookmarkItem){
            BookmarkItem bk = (BookmarkItem)o;
            if(Objects.equals(this._articleId, bk._articleId) && Objects.equals(this._pageId, bk._pageId)){
                result = true;
            }
        }
        return result;
    }

    /**
     * Hashes the same two fields that equals compares, keeping hash-based collections consistent
     * with equality.
     */
    @Override
    public int hashCode() {
        return Objects.hash(_articleId, _pageId);
    }

    /**
     * Orders by article id, then page id: (1,5) sorts before (2,1), and (3,2) before (3,4).
     */
    @Override
    public int compareTo(BookmarkItem another) {
        return Objects.equals(this._articleId, another._articleId) ? this._pageId.compareTo(another._pageId) : this._articleId.compareTo(another._articleId);
    }

}
