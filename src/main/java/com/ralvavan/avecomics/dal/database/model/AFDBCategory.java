/*
 * Base type for displayable groupings such as artists, keywords, collections and publishers,
 * holding a title, an optional local icon resource ID and an optional icon URL. Subclasses pass
 * their display name to the title constructor. Every constructor marks "no resource" with -1 and
 * "no URL" with null, so callers test for those values before use.
 */
package com.ralvavan.avecomics.dal.database.model;

public class AFDBCategory extends AFItemTagged{
	
	protected String _title;
	/**
	 * -1 means no local icon resource; only the two-argument constructor sets a real value.
	 */
	protected int		_iconRessourceID;
	protected String _iconUrl;
	
	public AFDBCategory()
	{
		_title              = "";
		_iconRessourceID    = -1;
		_iconUrl            = null;
	}
	
	public AFDBCategory(String title)
	{
		_title					= title;
		_iconRessourceID		= -1;	
		_iconUrl                = null;
	}
	
	public AFDBCategory(String title, int iconRessourceID)
	{
		_title					= title;
		_iconRessourceID		= iconRessourceID;	
		_iconUrl                = null;
	}
	
	public String getTitle() {
		return _title;
	}

	
	public int getIconRessourceID() {
		return _iconRessourceID;
	}
	
	public String getIconUrl() {
		return _iconUrl;
	}
    
    public void setIconUrl(String iconUrl) {
        _iconUrl = iconUrl;
    }
}
