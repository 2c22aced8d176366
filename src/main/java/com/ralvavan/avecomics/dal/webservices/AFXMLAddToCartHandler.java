/*
 * Collects the result of an add-to-cart reply while a SAX parser walks it: startElement records
 * the caddy id and appends each added product id, and the caller reads both through the getters
 * once parsing ends.
 */
package com.ralvavan.avecomics.dal.webservices;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AFXMLAddToCartHandler extends DefaultHandler {
	/**
	 * Stays false until a caller sets it; nothing in the handler sets it.
	 */
	private boolean _isParsedWithSuccess;

	/**
	 * Empty until a caddy_line element is seen; a later caddy_line replaces an earlier one.
	 */
	private String _caddyID = "";
	private List<String> _addedProductsID = new ArrayList<String>();

	// CONSTRUCTEUR
	public AFXMLAddToCartHandler() {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (!localName.equalsIgnoreCase("root")) {
			if (localName.equalsIgnoreCase("caddy_line")) {
				// Recupere l'identifiant du caddy
				_caddyID = atts.getValue("caddy_id");
			} else if (localName.equalsIgnoreCase("new_product")) {

			} else if (localName.equalsIgnoreCase("product_caddy")) {
				// getValue returns null when product_id is missing, and that null is still added;
				// repeated ids are kept as separate entries.
				String productID = atts.getValue("product_id");
				_addedProductsID.add(productID);
			}

		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

	}

	@Override
	public void characters(char ch[], int start, int length) {

	}

	public boolean isParsedWithSuccess() {
		return _isParsedWithSuccess;
	}

	public void setParsedWithSuccess(boolean isParsedWithSuccess) {
		_isParsedWithSuccess = isParsedWithSuccess;
	}

	public String getCaddyID() {
		return _caddyID;
	}

	/**
	 * Returns the handler's own list, so changes made by the caller show up here.
	 */
	public List<String> getAddedProductsID() {
		return _addedProductsID;
	}
}
