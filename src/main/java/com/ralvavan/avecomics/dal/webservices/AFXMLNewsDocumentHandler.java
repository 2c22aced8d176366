package com.ralvavan.avecomics.dal.webservices;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the update date and the ids of the listed products.
 */
public class AFXMLNewsDocumentHandler extends DefaultHandler {

	private boolean _isParsedWithSuccess;

	private String _lastUpdate;
	
	private List<String> _productsID;
	

	public AFXMLNewsDocumentHandler() {
		this._isParsedWithSuccess = false;
		_productsID = new ArrayList<String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {

		// p_l is matched case-sensitively, while p ignores case.
		if (localName.equals("p_l"))
			this._lastUpdate = atts.getValue("date");
		else if (localName.equalsIgnoreCase("p")){
			// A p element without "i" adds a null entry.
			_productsID.add(atts.getValue("i"));
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
	}

	/**
	 * Permet de determiner si le parsing de la xml c'est bien passe. Ainsi que
	 * sur cet information je peux indiquer si le service du web service de
	 * reussir ou pas.
	 */
	public void setParsedWithSuccess(boolean isParsedWithSuccess) {
		_isParsedWithSuccess = isParsedWithSuccess;
	}

	/**
	 * Retourne la date de derniere mise a jour des produits pour ce device
	 */
	public String getLastUpdate() {
		return _lastUpdate;
	}
	
	/**
	 * Liste des ID produits ajoutés depuis cette date à la boutique
	 */
	public List<String> getProductsID(){
		// Returns the live list, not a copy.
		return _productsID;
	}

}
