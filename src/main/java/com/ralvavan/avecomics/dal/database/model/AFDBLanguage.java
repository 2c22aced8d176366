/*
 * Holds one language's ID, name, code and icon URL, filled through setters after construction.
 * Every field starts as "", so the getters return null only if a setter was given null.
 */
package com.ralvavan.avecomics.dal.database.model;

public class AFDBLanguage {

	private String				_languageID		= "";
	private String				_name				= "";
	private String				_code				= "";
	private String              _iconUrl            = "";

	public String getLanguageID() {
		return _languageID;
	}

	public String getName() {
		return _name;
	}

	public String getCode() {
		return _code;
	}

	public void setLanguageID(String languageID) {
		_languageID = languageID;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setCode(String code) {
		_code = code;
	}

	public void setIconUrl(String iconUrl) {
		_iconUrl = iconUrl;
	}

}
