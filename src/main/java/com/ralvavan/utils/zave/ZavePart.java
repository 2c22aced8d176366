/*
 * Serializable description of one downloadable archive part: its id, name, source and sizes. The
 * static factories build parts from response maps. Ordering follows the first number found in the
 * part name, so part lists sort in numeric rather than text order.
 */
package com.ralvavan.utils.zave;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data object representing the zave part model.
 */
public class ZavePart implements Serializable, Comparable<ZavePart > {
	
	private static final long serialVersionUID = -8677165288744110425L;

	
	String _id;
	String _partName;
	String _zavePartSrc;
	long _zavePartSize;
	/**
	 * Used by ZavePartBuilderTask as the denominator that turns _zavePartSize into a percent
	 * share; at zero that code falls back to an even split.
	 */
	long _zaveSize;
	long _firstPartSize;
	
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	public String getPartName() {
		return _partName;
	}
	public void setPartName(String partName) {
		this._partName = partName;
	}
	public String getZavePartSrc() {
		return _zavePartSrc;
	}
	public void setZavePartSrc(String zavePartSrc) {
		this._zavePartSrc = zavePartSrc;
	}
	public long getZavePartSize() {
		return _zavePartSize;
	}
	public void setZavePartSize(long zavePartSize) {
		this._zavePartSize = zavePartSize;
	}
	
	public void setZaveSize(long size) {
		this._zaveSize = size;
	}
	public long getZaveSize() {
		return _zaveSize;
	}
	
	public Integer getZavePartPosition() {
		// Turns each run of non-digits into one separator and returns the first number, or -1 if
		// there are no digits. For example, "part12_3" becomes ";12;3", splits into ["", "12",
		// "3"], and yields 12. A digit run too large for an int makes parseInt throw.
		String str = _partName.replaceAll("[^0-9]+", ";");
		String[] strSplited =  str.trim().split(";");
		int i = 0;
		while(i < strSplited.length && TextUtils.isEmpty(strSplited[i])) {
			i++;
		}
		return (i < strSplited.length) ? Integer.parseInt(strSplited[i]) : -1;
	}
	
	
	@Override
	public int compareTo(ZavePart another) {
		// Parts without digits get -1 and sort before numbered ones.
		return getZavePartPosition().compareTo(another.getZavePartPosition());
	}


	public static ZavePart createFirstZavePart(Map<String, Object> responseDataMap) {
		ZavePart currentZavePart = new ZavePart();
		currentZavePart.setId("zave.zaveParts");
		currentZavePart.setPartName("zave.zaveParts");
		// Size is set only when "filesize" is present; otherwise it stays 0.
		if(responseDataMap.get("filesize") != null)  {
			currentZavePart.setZavePartSize(CollectionsUtils.optLongFromMap(responseDataMap, "filesize", 0L));
		}
		
		currentZavePart.setZavePartSrc(CollectionsUtils.optStringFromMap(responseDataMap, "source", ""));
		return currentZavePart;
	}
	
	public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> partMap) {
		List<ZavePart> parts = null;
		// Returns null, not an empty list, for null or empty input.
		if(partMap != null && partMap.size() > 0) {
			parts = new ArrayList<ZavePart>();
			ZavePart currentZavePart ;
			for(Map<String, Object> currentPart : partMap) {
				currentZavePart = new ZavePart();
				currentZavePart.setId(CollectionsUtils.optStringFromMap(currentPart, "id", null));
				// The "id" entry supplies both id and name, so sorting uses the number in the id.
				currentZavePart.setPartName(CollectionsUtils.optStringFromMap(currentPart, "id", null));
				currentZavePart.setZavePartSize(CollectionsUtils.optLongFromMap(currentPart, "filesize", 0L));
				currentZavePart.setZavePartSrc(CollectionsUtils.optStringFromMap(currentPart, "src", null));
				parts.add(currentZavePart);
			}
			
			Collections.sort(parts);
		}
		
		return parts;
		
	}	
}
