/*
 * Publisher category keeping an ID, a name, a presentation text, a website and a logo URL. The
 * name serves as the category title.
 */
package com.ralvavan.avecomics.dal.database.model;

public class AFDBPublisher extends AFDBCategory {

    private String _publisherID;
    private String _name;
    private String _presentation;
    private String _website;
    private String _logoUrl;

    public AFDBPublisher(String publisherID, String name) {
        super(name);
        _publisherID = publisherID;
        _name = name;
        _title = name;
    }

    public String getPubisherID() {
        return _publisherID;
    }

    public void setPresentation(String presentation) {
        _presentation = presentation;
    }

    public void setWebsite(String website) {
        _website = website;
    }

    /**
     * Builds a 170x170 PNG logo URL from the publisher ID alone, whatever setLogoUrl stored.
     */
    public String getLogo170Url() {
        return "http://logos.example/advertisement-editor/opaque/170x170/" + _publisherID + ".png";
    }
    
    /**
     * Also sets the inherited icon URL, so category views that call getIconUrl show this logo.
     */
    public void setLogoUrl(String logoUrl) {
        _logoUrl = logoUrl;
        _iconUrl = logoUrl;
    }
}
