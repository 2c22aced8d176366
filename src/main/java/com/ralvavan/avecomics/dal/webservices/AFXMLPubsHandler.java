/*
 * Groups pub entries by language while parsing. A ps start tag takes a language id from its n
 * attribute and starts a fresh list. Each p inside it adds an AFPub built from url, i and that
 * language, and the ps end tag files the list under the language in the table that getPubs
 * returns.
 */
package com.ralvavan.avecomics.dal.webservices;

import com.ralvavan.avecomics.dal.webservices.model.AFPub;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AFXMLPubsHandler extends DefaultHandler {
	
	private ArrayList<AFPub> currentLocalizedPubs;
	private String currentLanguageID = "";
	private Hashtable<String, ArrayList<AFPub>> pubs;
	private boolean _isParsedWithSuccess;
	
	public AFXMLPubsHandler(){
		this.pubs = new Hashtable<String, ArrayList<AFPub>>();
		this._isParsedWithSuccess = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts){

		if (localName.equalsIgnoreCase("ps")){
			// The language is the text before the first underscore of n, so n="fr_home" gives fr.
			this.currentLanguageID = atts.getValue("n").substring(0, atts.getValue("n").indexOf("_"));
			this.currentLocalizedPubs = new ArrayList<AFPub>();
		}
		// A p outside any ps is skipped, because the list is null there.
		if (localName.equalsIgnoreCase("p") && this.currentLocalizedPubs != null){
			currentLocalizedPubs.add(new AFPub(atts.getValue("url"), atts.getValue("i"), this.currentLanguageID));
		}

	}
	
	@Override
	public void characters(char[] ch, int start, int length){

	}
	
	@Override
	public void endElement(String uri, String localName, String qName){
		if (localName.equalsIgnoreCase("ps")){
			// An empty ps is not stored. A later ps for the same language replaces the earlier
			// list in the table.
			if (!this.currentLocalizedPubs.isEmpty()){
				this.pubs.put(new String(this.currentLanguageID), this.currentLocalizedPubs);
			}
			// Reset so that p elements after this ps are not added to its list.
			this.currentLanguageID = "";
			this.currentLocalizedPubs = null;
		}
	}
	
	/**
	 * Permet de determiner si le parsing de la xml c'est bien passe.
	 * Ainsi que sur cet information je peux indiquer si le service du web service de reussir ou pas.
	 */
	public void setParsedWithSuccess(boolean isParsedWithSuccess) {
		_isParsedWithSuccess = isParsedWithSuccess;
	}
	
	public Hashtable<String, ArrayList<AFPub>> getPubs(){
		return this.pubs;
	}
}
