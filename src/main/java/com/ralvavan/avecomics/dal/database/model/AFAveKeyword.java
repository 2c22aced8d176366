/*
 * Keyword category pairing a keyword ID with its text, which becomes the inherited category title.
 */
package com.ralvavan.avecomics.dal.database.model;

public class AFAveKeyword extends AFDBCategory {

	private String keywordID;
	private String defaultLanguageID   = "0";
	
	public AFAveKeyword(String id, String keyword) {
		super(keyword);
		keywordID = id;
	}

	public String getKeywordID() {
		return keywordID;
	}
}
