/*
 * Artist category holding an ID and a name; the name is also the category title and is what
 * AFDBComic.getAllArtists joins for display.
 */
package com.ralvavan.avecomics.dal.database.model;

public class AFDBArtist extends AFDBCategory{

	private String _artistID;
	private String _artistName;
	
	public AFDBArtist(String artistID, String name) {	
		super(name);
		_artistID 		= artistID;
		_artistName		= name;
	}
	
	public String getArtistID()
	{
		return _artistID;
	}

	public String getName()
	{
		return _artistName;
	}

}
