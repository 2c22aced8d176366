/*
 * Collects the product_id of each erase_product element into a list that the caller reads through
 * getRemovedProductsID. The success flag is set only from outside.
 */
package com.ralvavan.avecomics.dal.webservices;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AFXMLRemoveFromCartHandler extends DefaultHandler{

	private boolean _isParsedWithSuccess;
	
	private List<String> _removedProductsID;
	
	public AFXMLRemoveFromCartHandler() {
		_removedProductsID = new ArrayList<String>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		
		if (localName.equalsIgnoreCase("erase_product")){
			// Ids are kept in document order and duplicates are not merged; a missing product_id
			// adds null.
			_removedProductsID.add(atts.getValue("product_id"));
		}
		
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length) {
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		
	}
	
	/**
	 * False until setParsedWithSuccess is called, since the constructor leaves the field at its
	 * default.
	 */
	public boolean isParsedWithSuccess() {
		return _isParsedWithSuccess;
	}
	
	public void setParsedWithSuccess(boolean isParsedWithSuccess) {
		_isParsedWithSuccess = isParsedWithSuccess;
	}
	
	public List<String> getRemovedProductsID() {
		return _removedProductsID;
	}

}
