/*
 * Collection category keeping a collection ID and an optional cover ID, with the title passed up
 * as the category title.
 */
package com.ralvavan.avecomics.dal.database.model;

public class AFDBCollection extends AFDBCategory {

    private String _coverID;
    private String _collectionID;

    public AFDBCollection(String collectionID, String title) {
        super(title);
        _collectionID = collectionID;
        _title = title;
    }

    public String getCollectionID() {
        return _collectionID;
    }

    public void setCoverID(String coverID)
    {
        _coverID = coverID;
    }
}
