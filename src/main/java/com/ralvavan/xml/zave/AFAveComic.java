/*
 * Holds one comic's parsed metadata: an id, an XML path, the version string passed to the
 * constructor, free-form info entries, page references keyed by page id and cinematics keyed by
 * device id. Pages and cinematics go in through addPage and addCinematic, which drop entries
 * without a key, and come back out through pageWithId and cinematicForDevice. asDictionary
 * flattens the non-null metadata and the page count into a fresh string table, and toString dumps
 * the same state for logging.
 */
package com.ralvavan.xml.zave;

import java.util.Dictionary;
import java.util.Hashtable;

public class AFAveComic {
	public String comicID;
	public String comicXMLPath;
	public String aveVersion;
 	public Dictionary<String, String> comicInfo;
 	/**
 	 * Keyed by each page's getPageId(). getPages hands out this live table, so entries put through
 	 * it show up in pageCount and pageWithId.
 	 */
 	public Dictionary<String, AFAvePageReference> _pagesRef;
 	public Dictionary<String, AFAveCinematic> cinematics; 	
 
	public Dictionary<String, AFAvePageReference> getPages() {
		return _pagesRef;
	}
	/**
	 * The three tables start empty, so the count and lookups work before any page is added.
	 */
	public AFAveComic(String value)
    {
        aveVersion = value;
        comicInfo = new Hashtable<String, String>();
        _pagesRef = new Hashtable<String, AFAvePageReference>();
        cinematics = new Hashtable<String, AFAveCinematic>();
    }
	
    public String AFAveComicBookCover;
    public String AFAveComicBookOrientation;
    public String AFAveComicBookPublisher;
    public String AFAveComicBookTitle;
    public String AFAveComicBookAuthors;
	
	
	public String getComicId() { return comicID; }
	public void setComicId(String _comicID) { comicID = _comicID;	}
   
    public String getAFAveComicBookTitle() {return AFAveComicBookTitle;	}
	public void setAFAveComicBookTitle(String aveComicBookTitle) { AFAveComicBookTitle = aveComicBookTitle;	}
	
    public void setComicInfo (Dictionary<String, String> _comicInfo){
		comicInfo = _comicInfo;
	}	
	/**
	 * Builds a new Hashtable on every call and leaves out null fields, since Hashtable rejects
	 * null values. The page count is stored as text: three distinct pages give "Number of Pages"
	 * -> "3".
	 */
	public Dictionary <String, String> asDictionary()
    {
        Dictionary <String, String> dict = new Hashtable<String, String>();
        if (comicID != null)
        {
        	dict.put ("Comic_ID", comicID);
        }
        if (AFAveComicBookCover != null)
        {
        	dict.put ("Cover", AFAveComicBookCover);
        }
        if (AFAveComicBookOrientation != null)
        {
        	dict.put ("Orientation", AFAveComicBookOrientation);
        }
        if (AFAveComicBookPublisher != null)
        {
        	dict.put ("Publisher", AFAveComicBookPublisher);
        }
        if (AFAveComicBookTitle != null)
        {
        	dict.put ("Title", AFAveComicBookTitle);
        }
        if (AFAveComicBookAuthors != null)
        {
        	dict.put ("Authors", AFAveComicBookAuthors);
        }
        if (_pagesRef != null)
        {
        	dict.put ("Number of Pages", ""+(_pagesRef.size()));
        }
        if (aveVersion != null)
        {
            dict.put ("ave-version", aveVersion);
        }

        return dict;
    }

	public int pageCount()
    {
		return _pagesRef.size();
    }
	public AFAvePageReference pageWithId(String pageId)
    {
		if (pageId == null) {
			return null;
		}
		return _pagesRef.get(pageId);
    }
	/**
	 * A page with the same id as an earlier one replaces it, so pageCount counts distinct ids.
	 */
	public void addPage(AFAvePageReference page)
    {
		if (page != null && page.getPageId() != null) {
			_pagesRef.put(page.getPageId(), page);
		}
    }
  	public void addCinematic(AFAveCinematic _cinematic, String _deviceID)
    {
		if(_cinematic != null && _deviceID != null && !_deviceID.equals("")) cinematics.put(_deviceID, _cinematic);
    }
	  	public AFAveCinematic cinematicForDevice(String deviceID)
    {
		return (deviceID != null && deviceID != "") ? cinematics.get(deviceID) : null; 
    }
	/**
	 * A null infoData removes the key instead of storing it, so passing null clears an entry.
	 */
	public void setInfoForKey(String infoData, String key)
    {
		if (key != null && key != ""){
			if (infoData != null && !key.equals("")) {
				comicInfo.put(key, infoData);
			}else comicInfo.remove(key); 
		}
	}

	public String toString() {
		String tmp = "comicId: "+getComicId() + "\n path   : "+ comicXMLPath+"\nversion: "+aveVersion+ "\n"+"info   : " + "\n" + comicInfo.toString() + "\n";
		tmp+="pages  : " + "\n" + _pagesRef.toString() + "\n";
		tmp+= "cinematics  : " + "\n" + cinematics.toString() + "\n"; 
		return tmp;
	}
	
}
