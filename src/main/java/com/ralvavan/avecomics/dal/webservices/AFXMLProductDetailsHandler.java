package com.ralvavan.avecomics.dal.webservices;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Analyseur XML qui permet de recuperer les details d'un produit
 *
 */
public class AFXMLProductDetailsHandler extends DefaultHandler{
	
	private boolean _isParsedWithSuccess;	
	private String _updateDate;
	private String _comicID;
	private String _comicSummary;
	private List<String> _likeProductsID;

	public AFXMLProductDetailsHandler() {
		
		_isParsedWithSuccess = false;
		_likeProductsID = new ArrayList<String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		
		// If several elements share a name, the last one wins. Each new "c" replaces the comic id
		// and summary.
		if (localName.equalsIgnoreCase("p_d")){
			_updateDate = atts.getValue("date");
		}
		else if (localName.equalsIgnoreCase("c")){
			_comicID = atts.getValue("i");
			_comicSummary = atts.getValue("s");
		}
		else if (localName.equalsIgnoreCase("ili")){
			String likeProductsID = atts.getValue("is");
			if (likeProductsID != null){
				// The "is" attribute is a semicolon list of product ids. For example, "12;15;"
				// adds 12 and 15, because trailing empty strings are dropped. Lists from repeated
				// ili elements are appended, not replaced.
				String[] likeProductsIDSplitted = likeProductsID.split(";");
				for (int i = 0; i < likeProductsIDSplitted.length; i++){
					_likeProductsID.add(likeProductsIDSplitted[i]);
				}
			}
		}
		
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {

	}

	@Override
	public void endElement(String uri, String localName, String qName) {

	}

	/**
	 * Permet de determiner si le parsing de la xml c'est bien passe.
	 * Ainsi que sur cet information je peux indiquer si le service du web service de reussir ou pas.
	 */
	public void setParsedWithSuccess(boolean isParsedWithSuccess) {
		_isParsedWithSuccess = isParsedWithSuccess;
	}
	
	
	public String getUpdateDate() {
		return _updateDate;
	}
	
	public String getComicID() {
		return _comicID;
	}
	
	public String getComicSummary() {
		return _comicSummary;
	}
	
	public List<String> getLikeProductsID(){
		return _likeProductsID;
	}
}
