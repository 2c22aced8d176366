/*
 * Collects the text of each child element of a "row" element from SAX parsing into one table keyed
 * by the child's local name. startElement notes whether parsing is inside a row and which child is
 * open, characters appends that child's text to a shared buffer, and endElement stores the buffer
 * under the child's name, so a later row overwrites an earlier value with the same name.
 */
package com.ralvavan.avecomics.dal.webservices;

import java.util.Dictionary;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AFXMLResponseRalvavan extends DefaultHandler {

	private boolean _isParsedWithSuccess;

	private int _lastCall = 0;

	private StringBuilder buff;

	private Dictionary<String, String> xmlTabResult = new Hashtable<String, String>();

	private boolean isSectionRow = false;

	private String _currentSection = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (isSectionRow) {
			_currentSection = localName;
		} else {
			_currentSection = null;
		}
		if (localName.equalsIgnoreCase("row")) {
			isSectionRow = true;
		}
		if (buff != null) {
			buff.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (isSectionRow && !localName.equalsIgnoreCase("row")) {
			if (buff != null) {
				// A child with no text stores nothing while the buffer has never been created, but
				// stores an empty string once it exists, because startElement clears it.
				xmlTabResult.put(localName, buff.toString());
				buff.setLength(0);
			}
		}
		if (localName.equalsIgnoreCase("row")) {
			isSectionRow = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if(isSectionRow && _currentSection != null){
			if (buff == null) {
				buff = new StringBuilder();
			}
			buff.append(ch, start, length);
		}
	}

	public void setParsedWithSuccess(boolean pIsParsedWithSuccess) {
		_isParsedWithSuccess = pIsParsedWithSuccess;
	}

	public Dictionary<String, String> getxmlTabResult() {
		return xmlTabResult;
	}

}
