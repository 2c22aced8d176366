/*
 * Full detail record for one comic, extending the light listing record with metadata, linked IDs,
 * artists and reading progress. It keeps content IDs for a full and a preview variant in two
 * forms, "anime" and "screen". Their setters turn "0", "" and "null" into null, so availability
 * checks, preview choice and path building only test for null. Paths are built under
 * AFPathConstants.PATH_AVE_DIRECTORY: full content per logged-in user, previews shared. Download
 * checks and the cached download date read those directories on disk. Purchase state is read from
 * the current account in AFAccountManager.
 */
package com.ralvavan.avecomics.dal.database.model;

import android.content.Context;

import com.ralvavan.avecomics.dal.AFPathConstants;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AFDBComic extends AFDBComicLight {

	private String _summary;
	private String _copyright;
	private String _lastUpdateDate;
	private String _animeAveID;
	private String _screenAveID;
	private String _iPadAveID;
	/**
	 * -1 means not yet computed; getDownloadDate keeps recomputing until it finds a positive
	 * modification time.
	 */
	private long _downloadDate = -1;
	private long _lastreadDate = -1;
	private String _productID;
	private String _animeAvePreviewID;
	private String _screenAvePreviewID;
	private String _previousComicID;
	private String _followComicID;

	/**
	 * The Vector getters below return these same instances, not copies.
	 */
	private Vector<String> categories;
	private String collection;
	private Vector<String> keywords;
	private String _languageID;
	private Vector<String> products;
	private String _publisherID;
	private String _skuAndroid;

	private int collectionTrack;
	private int comicTrack;
	private float percent;
	
	public int zaveLength;
	
	/**
	 * Starts empty so getAllArtists returns "" until setArtists is called.
	 */
	private List<AFDBArtist> _artists = new ArrayList<AFDBArtist>();

	public int getCollectionTrack() {
		return collectionTrack;
	}

	public void setCollectionTrack(int collectionTrack) {
		this.collectionTrack = collectionTrack;
	}

	public int getComicTrack() {
		return comicTrack;
	}

	public void setComicTrack(int comicTrack) {
		this.comicTrack = comicTrack;
	}

	public float getPercent() {
		return percent;
	}

	public String getSummary() {
		return _summary;
	}

	public void setSummary(String summary) {
		_summary = summary;
	}

	public String getCopyright() {
		return _copyright;
	}

	public void setCopyright(String copyright) {
		_copyright = copyright;
	}

	public String getLastUpdateDate() {
		return _lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		_lastUpdateDate = lastUpdateDate;
	}

	public boolean isAvailableAnimeAveID() {
		return _animeAveID != null;
	}

	public boolean isAvailableScreenAveID() {
		return _screenAveID != null;
	}

	/**
	 * True whenever getPreviewAveID finds any preview ID, so it follows the same device-based
	 * choice.
	 */
	public boolean isAvailableAvePreviewID(Context c) {
		return getPreviewAveID(c) != null;
	}

	public String getAnimeAveID() {
		return _animeAveID;
	}

	public String getScreenAveID() {
		return _screenAveID;
	}

	public String getAnimeAvePreviewID() {
		return _animeAvePreviewID;
	}

	public String getScreenAvePreviewID() {
		return _screenAvePreviewID;
	}

	/**
	 * Picks the preview variant: if only the screen ID is set, it returns that one; if only the
	 * anime ID is set, it returns anime; if both are set, phones get anime and other device types
	 * get screen. It returns null when neither is set. For example, with anime "7" and screen "9",
	 * a phone gets "7" and other devices get "9".
	 */
	public String getPreviewAveID(Context c) {
		String previewID = _animeAvePreviewID;
		if (_animeAvePreviewID == null) {
			previewID = _screenAvePreviewID;
		} else if (_animeAvePreviewID != null && _screenAvePreviewID != null) {
				if(DeviceUtils.getDeviceType(c)==DeviceUtils.DeviceType.PHONE){
					previewID = _animeAvePreviewID;
				}else {
					previewID = _screenAvePreviewID;
				}
		}
		return previewID;
	}

	/**
	 * Tells whether a preview ID chosen by getPreviewAveID is the screen variant; it returns false
	 * when either value is null.
	 */
	public boolean isScreenPreview(String previewID) {
		if (_screenAvePreviewID != null && previewID != null)
			return (previewID.contentEquals(_screenAvePreviewID));
		return false;
	}

	/**
	 * "0", "", the text "null" and real null all end as null, so isAvailableAnimeAveID is false
	 * for them; "12" is stored as is.
	 */
	public void setAnimeAveID(String animeAveID) {
		if (animeAveID != null
				&& (animeAveID.equals("0") || animeAveID.equals("")
						|| animeAveID.equals("null"))) {
			_animeAveID = null;
		} else {
			_animeAveID = animeAveID;
		}
	}

	/**
	 * Same normalization as setAnimeAveID; isAvailableScreenAveID relies on it.
	 */
	public void setScreenAveID(String screenAveID) {
		if (screenAveID != null
				&& (screenAveID.equals("0") || screenAveID.equals("")
						|| screenAveID.equals("null"))) {
			_screenAveID = null;
		} else {
			_screenAveID = screenAveID;
		}
	}

	public void setIPadAveID(String iPadAveID) {
		if (iPadAveID != null
				&& (iPadAveID.equals("0") || iPadAveID.equals("")
						|| iPadAveID.equals("null"))) {
			_iPadAveID = null;
		} else {
			_iPadAveID = iPadAveID;
		}
	}

	/**
	 * The normalization lets getPreviewAveID treat a blank server value as "no anime preview" and
	 * fall back to screen.
	 */
	public void setAnimeAvePreviewID(String previewAveID) {
		if (previewAveID != null
				&& (previewAveID.equals("0") || previewAveID.equals("") || previewAveID
						.equals("null"))) {
			_animeAvePreviewID = null;
		} else {
			_animeAvePreviewID = previewAveID;
		}
	}

	public void setScreenAvePreviewID(String previewScreenID) {
		if (previewScreenID != null
				&& (previewScreenID.equals("0")
						|| previewScreenID.equals("") || previewScreenID
						.equals("null"))) {
			_screenAvePreviewID = null;
		} else {
			_screenAvePreviewID = previewScreenID;
		}
	}

	public String getPreviousComicID() {
		return _previousComicID;
	}

	public void setPreviousComicID(String value) {
		_previousComicID = value;
	}

	public String getFollowComicID() {
		return _followComicID;
	}

	public void setFollowComicID(String value) {
		_followComicID = value;
	}

	public Vector<String> getCategoriesID() {
		return categories;
	}

	public String getCollectionID() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public Vector<String> getKeywordsID() {
		return keywords;
	}

	public String getLanguageID() {
		return _languageID;
	}

	public void setLanguageID(String languageID) {
		_languageID = languageID;
	}

	public Vector<String> getProductsID() {
		return products;
	}

	public String getPublisherID() {
		return _publisherID;
	}

	public void setPublisherID(String publisher) {
		_publisherID = publisher;
	}

	/**
	 * Checks this comic's ID against the purchases of the current user account held by
	 * AFAccountManager.
	 */
	public boolean isBoughtCurrentAccount() {
		boolean isBoughtCurrentAccount = AFAccountManager.getInstance()
				.getUserAccount().isComicPurchased(_comicID);
		return isBoughtCurrentAccount;
	}

	public void setProductID(String mainProductId) {
		_productID = mainProductId;
	}

	public String getProductID() {
		return _productID;
	}

	/**
	 * The date is worked out only when no positive value is cached and a user is logged in. It
	 * takes the later of the last-modified times of that user's anime and screen directories, and
	 * a missing directory counts as 0. If neither exists the result is 0 and is recomputed on the
	 * next call. When nobody is logged in it stays -1.
	 */
	public long getDownloadDate(Context context) {
		if (_downloadDate <= 0) {
			if (AFAccountManager.isLogged()) {
				String login = AFAccountManager.getInstance().getUserAccount()
						.getEmail();
				long date1 = 0, date2 = 0;
				File tmpFile = new File(getDownloadDirPathAVEAnime(login));
				if (tmpFile.exists())
					date1 = tmpFile.lastModified();

				File tmpFileScreen = new File(getDownloadDirPathAVEScreen(login));
				if (tmpFileScreen.exists())
					date2 = tmpFileScreen.lastModified();

				_downloadDate = Math.max(date1, date2);
			}
		}
		return _downloadDate;
	}

	public void setArtists(Vector<AFDBArtist> artists) {
		_artists = artists;
	}

	public List<AFDBArtist> getArtists() {
		return _artists;
	}

	/**
	 * Joins artist names in list order, with the separator only between names: with names A, B, C
	 * and ", " the result is "A, B, C"; an empty list gives "".
	 */
	public String getAllArtists(String seperator) {
		String artistsDisplay = "";
		for (int i = 0; i < _artists.size(); i++) {
			if (i != 0) {
				artistsDisplay += seperator;
			}
			artistsDisplay += _artists.get(i).getName();
		}
		return artistsDisplay;
	}

	public String getSkuAndroid() {
		return _skuAndroid;
	}

	public void setSkuAndroid(String string) {
		_skuAndroid = string;
	}

	public String getDownloadDirPathAVEScreen(String login) {
		String pathAVEScreen = AFPathConstants.PATH_AVE_DIRECTORY + "/";
		String loginFolder = login.replace("*-at*", "@");
		pathAVEScreen += loginFolder + "/ave" + _screenAveID;
		return pathAVEScreen;
	}

	/**
	 * Same layout as the screen path but uses the anime ID, so both variants of one comic sit side
	 * by side in the user's folder.
	 */
	public String getDownloadDirPathAVEAnime(String login) {
		String pathAVEAnime = AFPathConstants.PATH_AVE_DIRECTORY + "/";
		String loginFolder = login.replace("*-at*", "@");
		pathAVEAnime += loginFolder + "/ave" + _animeAveID;
		return pathAVEAnime;
	}

	/**
	 * Preview directories sit directly under the base with no login folder, so all users share
	 * them; the ID comes from getPreviewAveID, so the path depends on device type.
	 */
	public String getDownloadDirPathAVEPreview(Context c) {
		String pathAVEPreview = AFPathConstants.PATH_AVE_DIRECTORY;
		pathAVEPreview += "/preview" + getPreviewAveID(c);
		return pathAVEPreview;
	}

	public String getDownloadDirPathAVEAnimePreview() {
		String pathAVEPreview = AFPathConstants.PATH_AVE_DIRECTORY;
		pathAVEPreview += "/preview" + getAnimeAvePreviewID();
		return pathAVEPreview;
	}

	public String getDownloadDirPathAVEScreenPreview() {
		String pathAVEPreview = AFPathConstants.PATH_AVE_DIRECTORY;
		pathAVEPreview += "/preview" + getScreenAvePreviewID();
		return pathAVEPreview;
	}

	/**
	 * Reports a download when the preview path exists and is a directory.
	 */
	public boolean isDownloadedAVEPreview(Context c) {
		File aveDir = new File(getDownloadDirPathAVEPreview(c));
		boolean isDownloaded = false;

		if (aveDir.exists() && aveDir.isDirectory()) {
			if (aveDir.list().length >= 0)
				isDownloaded = true;
		}
		return isDownloaded;
	}

	public boolean isDownloadedAVEScreen(String login) {
		File aveDir = new File(getDownloadDirPathAVEScreen(login));
		boolean isDownloaded = false;

		if (aveDir.exists() && aveDir.isDirectory()) {
			if (aveDir.list().length >= 0)
				isDownloaded = true;
		}
		return isDownloaded;
	}

	public boolean isDownloadedAVEAnime(String login) {
		File aveDir = new File(getDownloadDirPathAVEAnime(login));
		boolean isDownloaded = false;

		if (aveDir.exists() && aveDir.isDirectory()) {
			if (aveDir.list().length >= 0) {
				isDownloaded = true;
			}
		}
		return isDownloaded;
	}

	/**
	 * Short-circuit or: the screen directory is checked only when the anime directory is not
	 * found.
	 */
	public boolean isDownloadedAVEScreenOrAnime(String login) {
		boolean isDownloaded = false;
		isDownloaded = isDownloadedAVEAnime(login)
				|| isDownloadedAVEScreen(login);

		return isDownloaded;
	}
	
	@Override
	public String toString() {
		// Lists the comic ID and the four variant IDs, with null IDs printed as "null".
		String infos = "AFDBComic, id:" + _comicID + " ave ids: anim," + _animeAveID + " ; scr," + _screenAveID + " ; animP," + _animeAvePreviewID + " ; scrP," + _screenAvePreviewID;
		return infos;
	}
}
