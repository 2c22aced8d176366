/*
 * A serializable bag of comic details, filled through setters and public fields by the code that
 * opens the player. Only two values can be read back through methods; the rest travel with the
 * object but are not exposed by this class.
 */
package com.ralvavan.playeranime;

import java.io.Serializable;
import java.util.Vector;

/**
 * The store's description of the comic being read, handed to the player in the "comicDATA" extra.
 * The player reads whether the comic is bought and whether a next volume follows, to choose the
 * result code it returns at the end of the comic.
 */
public class AFAvePlayerComic implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable where the computed default id would differ,
	 * e.g. after a field is added.
	 */
	private static final long serialVersionUID = 1L;

	public String previewAveID;
	public String localizedPrice;
	public String publisherName;
	public int zaveLength;

	private int _collectionTrack;
	private String _comicId;
	private int _comicTrack;
	private int _nbPages;
	private float _percent;
	private float _rating;
	private String _summary;
	private String _title;
	private String _artists;
	/**
	 * Every field is a String, a primitive or a Vector of String, all serializable, which passing
	 * the object as an extra needs.
	 */
	private Vector<String> _categories;
	private String _collection;
	private String _followComic;
	private Vector<String> _keywords;
	private String _language;
	private String _previousComic;
	private Vector<String> _products;
	private String _mainProductId;
	private String _publisher;
	/**
	 * False until set, so an instance whose setter never ran reads as not bought.
	 */
	private boolean _boughtCurrentAccount;
	private String _imagePath;

	public void setCollectionTrack(int collectionTrack) { _collectionTrack = collectionTrack; }
	public void setComicId(String comicId) { _comicId = comicId; }
	public void setComicTrack(int comicTrack) { _comicTrack = comicTrack; }
	public void setNbPages(int nbPages) { _nbPages = nbPages; }
	public void setPercent(float percent) { _percent = percent; }
	public void setRating(float rating) { _rating = rating; }
	public void setSummary(String summary) { _summary = summary; }
	public void setTitle(String title) { _title = title; }
	public void setArtists(String artists) { _artists = artists; }
	/**
	 * The Vector setters keep the caller's Vector itself, so later changes to it show here.
	 */
	public void setCategories(Vector<String> categories) { _categories = categories; }
	public void setCollection(String collection) { _collection = collection; }
	public void setFollowComic(String followComic) { _followComic = followComic; }
	public void setKeywords(Vector<String> keywords) { _keywords = keywords; }
	public void setLanguage(String language) { _language = language; }
	public void setPreviousComic(String previousComic) { _previousComic = previousComic; }
	public void setProducts(Vector<String> products) { _products = products; }
	public void setMainProductId(String mainProductId) { _mainProductId = mainProductId; }
	public void setPublisher(String publisher) { _publisher = publisher; }
	public void setBoughtCurrentAccount(boolean bought) { _boughtCurrentAccount = bought; }
	public void set_imagePath(String imagePath) { _imagePath = imagePath; }

	/**
	 * Null when no following comic was set.
	 */
	public String getFollowComic() { return _followComic; }
	public boolean isBoughtCurrentAccount() { return _boughtCurrentAccount; }
}
