/*
 * Holds a three-part tag (section, criterion, value) for an item, any part of which may be null,
 * and converts it to and from JSON using the keys TagSection, TagCriterion and TagValue.
 * getJSONRepresentation writes back only the non-null parts, so a null part reads back as an
 * absent key and then as null again. equals and hashCode compare all three parts, treating two
 * nulls as a match.
 */
package com.ralvavan.avecomics.dal.database.model;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AFItemTagged implements Serializable {
	protected String _tagSection;
	protected String _tagCriterion;
	protected String _tagValue;
	
	public AFItemTagged(String section)
	{
		_tagSection = section;
		_tagCriterion = null;
		_tagValue = null;
	}
	
	public AFItemTagged()
	{
		_tagSection = null;
		_tagCriterion = null;
		_tagValue = null;
	}
	
	/**
	 * A JSON error is logged rather than thrown, so the object can come out only partly filled.
	 */
	public AFItemTagged(JSONObject json)
	{
		initializeWithJSONObject(json);
	}
	
	/**
	 * Copies the three references from another tag, which must not be null.
	 */
	public AFItemTagged(AFItemTagged _currentItemTagged) {
		_tagSection = _currentItemTagged.getTagSection();
		_tagCriterion = _currentItemTagged.getTagCriterion();
		_tagValue = _currentItemTagged.getTagValue();
	}

	private void initializeWithJSONObject(JSONObject json)
	{
		try {
			_tagSection = null; 
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the field null.
            if (!json.isNull("TagSection")) {
            	_tagSection = json.getString("TagSection");
            }
            
            _tagCriterion = null;
            if (!json.isNull("TagCriterion")) {
            	_tagCriterion = json.getString("TagCriterion");
            }
            
            _tagValue = null;
            if (!json.isNull("TagValue")) {
            	_tagValue = json.getString("TagValue");
            }
            
		} catch (JSONException e) {
			Log.e("AFItemTagged", "Error JSON : " + e.getMessage());
		}
	}
	
	public String getTagSection() 		{ return _tagSection; }
	public String getTagCriterion() 	{ return _tagCriterion; }
	public String getTagValue()			{ return _tagValue; }
	
	public void setTagSection(String tagSection) 		{ _tagSection = tagSection; }
	public void setTagCriterion(String tagCriterion) 	{ _tagCriterion = tagCriterion; }
	public void setTagValue(String tagValue)			{ _tagValue = tagValue; }

	/**
	 * Builds a new map on each call; a tag whose parts are all null yields an empty map.
	 */
	public Map<String, Object> getJSONRepresentation()
	{
		Map<String, Object> mapRepresentation = new HashMap<String, Object>();
		
		if(_tagSection != null)
			mapRepresentation.put("TagSection", _tagSection);
		if(_tagCriterion != null)
			mapRepresentation.put("TagCriterion", _tagCriterion);
		if(_tagValue != null)
			mapRepresentation.put("TagValue", _tagValue);
		
		return mapRepresentation;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if ((o != null) && (o instanceof AFItemTagged)) {
			AFItemTagged item = (AFItemTagged) o;
			// A part matches when both sides are null, or both are non-null and equal; all three
			// parts must match.
			if (((getTagSection() != null)
					&& (item.getTagSection() != null)
					&& (item.getTagSection().equals(getTagSection())) || ((getTagSection() == null) && (item
					.getTagSection() == null)))) {
				if (((getTagCriterion() != null) && (item.getTagCriterion() != null)
						&& (item.getTagCriterion().equals(getTagCriterion())) || ((getTagCriterion() == null) && (item
						.getTagCriterion() == null)))) {
					if (((getTagValue() != null) && (item.getTagValue() != null) && (item.getTagValue().equals(getTagValue())) || ((getTagValue() == null) && (item
							.getTagValue() == null)))) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal tags hash alike; a null part adds 0, so
		// an all-null tag hashes to 17*31*31*31 = 506447.
		int result = 17;
		result = 31 * result + (_tagSection != null ? _tagSection.hashCode() : 0);
		result = 31 * result + (_tagCriterion != null ? _tagCriterion.hashCode() : 0);
		result = 31 * result + (_tagValue != null ? _tagValue.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return ("ItemTtag : " + _tagSection + " >" + " " + _tagCriterion + " > " + _tagValue);
	}
		
}
