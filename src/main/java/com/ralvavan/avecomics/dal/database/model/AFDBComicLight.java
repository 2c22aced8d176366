/*
 * Light listing record for a comic: ID, title, publisher name, page count, rating, localized
 * price, points, publishing dates and the coming-soon and free flags. Cover image URLs are built
 * from the comic ID plus a pixel height, with the height picked from the screen density given by
 * DeviceUtils. equals and hashCode use only the title, so two records with the same title but
 * different IDs count as equal in sets and maps. The comparators elsewhere in this package sort
 * these records by title, begin date or rating.
 */
package com.ralvavan.avecomics.dal.database.model;

import android.content.Context;
import android.os.Build;

import com.ralvavan.utils.DeviceUtils;

public class AFDBComicLight extends AFItemTagged {

	/**
	 * Goes straight into every cover URL, so it must be set through setId before any cover path is
	 * asked for.
	 */
	protected String _comicID;
	protected String _title;
	protected String _publisherName;
	protected int		_nbrPages;
	protected float _rating;
	protected float _localizedPrice;
	protected String _pointsAveComics;
	protected long _beginDatePublishing;
	protected long _endDatePublishing;

	protected boolean _isCommingSoon;
	protected boolean _isFreePrice;
	
	/**
	 * Strings start as "" rather than null, so title comparison and URL building work before any
	 * setter runs.
	 */
	public AFDBComicLight()
	{
		_comicID 					= "";
		_title                      = "";
		_publisherName              = "";
		_nbrPages                   = 0;
		_rating                     = 0.0f;
		_localizedPrice             = 0.0f;
		_pointsAveComics            = "";
		_beginDatePublishing        = 0;
		_endDatePublishing          = 0;

		_isCommingSoon				= false;
		_isFreePrice				= false;
	}
	
	

	public String getComicID() {
		return _comicID;
	}

	public String getTitle() {
		return _title;
	}

	public String getPublisherName() {
		return _publisherName;
	}

	public int getNbrPages() {
		return _nbrPages;
	}

	public float getRating() {
		return _rating;
	}

	public float getLocalizedPrice() {
		return _localizedPrice;
	}

	public String getPointsAveComics() {
		return _pointsAveComics;
	}

	public long getBeginDatePublishing() {
		return _beginDatePublishing;
	}

	public boolean isCommingSoon() {
		return _isCommingSoon;
	}

	public boolean isFreePrice() {
		return _isFreePrice;
	}

	/**
	 * These private helpers return the same cover service URL with a fixed height each: 90, 120,
	 * 180, 240, 320 and 400 pixels, from low to largest.
	 */
	private String getCoverLowPath() {
		String coverLowPath = "http://covers.example/metacomics/cover.php?id="
				+ _comicID + "&height=90";
		return coverLowPath;
	}

	private String getCoverMediumPath() {
		String coverMediumPath = "http://covers.example/metacomics/cover.php?id="
				+ _comicID + "&height=120";
		return coverMediumPath;
	}

	private String getCoverHightPath() {
		String coverHightPath = "http://covers.example/metacomics/cover.php?id="
				+ _comicID + "&height=180";
		return coverHightPath;
	}

	private String getCoverExtraHightPath() {
		String coverExtraHightPath = "http://covers.example/metacomics/cover.php?id="
				+ _comicID + "&height=240";
		return coverExtraHightPath;
	}

	private String getCoverXExtraHightPath() {
		String coverXExtraHightPath = "http://covers.example/metacomics/cover.php?id="
				+ _comicID + "&height=320";
		return coverXExtraHightPath;
	}

	private String getCoverXXExtraHightPath() {
		String coverXXExtraHightPath = "http://covers.example/metacomics/cover.php?id="
				+ _comicID + "&height=400";
		return coverXXExtraHightPath;
	}
	/**
	 * Public variant for any height; for example 150 gives the cover URL with height=150 for this
	 * comic's ID.
	 */
	public String getCoverPathWithExactHeight(int height) {
		String coverXXExtraHightPath = "http://covers.example/metacomics/cover.php?id="
				+ _comicID + "&height="+height;
		return coverXXExtraHightPath;
	}


	/**
	 * Gets the best cover path depending on the screen density
	 * (low up to 120, medium up to 160, high up to 240, extra up to
	 * 320, larger above) (Low quality for Archos)
	 * 
	 * @param c
	 * @return
	 */
	public String getCoverDefaultPath(Context c) {
		String coverDefaultPath = getCoverMediumPath();

		int currentDensity = DeviceUtils.getDensity(c);

		// Thresholds are checked in increasing order, so the first match wins. For example,
		// density 200 fails the 160 test, passes the 240 test and gets the 180-pixel cover.
		if (currentDensity <= 120) {
			coverDefaultPath = getCoverLowPath();
		}else if (currentDensity <= 160) {
			coverDefaultPath = getCoverMediumPath();
		}else if (currentDensity <= 240) {
			coverDefaultPath = getCoverHightPath();
		}else if (currentDensity <= 320) {
			coverDefaultPath = getCoverExtraHightPath();
		} else {
			coverDefaultPath = getCoverXExtraHightPath();
		}
		
		// Checked after the density branches so that it overrides them; the manufacturer string
		// must match exactly, case included.
		if (android.os.Build.MANUFACTURER.equals("archos")) {
			coverDefaultPath = getCoverLowPath();
		}
		return coverDefaultPath;
	}
	/**
	 * Gets a cover path one size above the default for the screen density
	 * (medium up to 120, high up to 160, extra up to 240, larger up to
	 * 320, largest above)
	 * 
	 * @param c
	 * @return
	 */
	public String getCoverDefaultHighQualityPath(Context c) {
		String coverDefaultPath = getCoverMediumPath();

		int currentDensity = DeviceUtils.getDensity(c);

		// Each band is one size above getCoverDefaultPath: density 200 gives the 240-pixel cover
		// instead of 180, and above 320 it gives 400. No manufacturer override applies here.
		if (currentDensity <= 120) {
			coverDefaultPath = getCoverMediumPath();
		} else if (currentDensity <= 160) {
			coverDefaultPath = getCoverHightPath();
		}else if (currentDensity <= 240) {
			coverDefaultPath = getCoverExtraHightPath();
		}else if (currentDensity <= 320) {
			coverDefaultPath = getCoverXExtraHightPath();
		} else {
			coverDefaultPath = getCoverXXExtraHightPath();
		}	
		return coverDefaultPath;
	}
	
	public void setId(String id) {
		_comicID = id;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setPublisherName(String publisher) {
		_publisherName = publisher;
	}

	public void setNbrPages(int nbrPages) {
		_nbrPages = nbrPages;
	}

	public void setRating(float rating) {
		_rating = rating;
	}

	public void setLocalizedPrice(float localizedPrice) {
		_localizedPrice = localizedPrice;
	}

	public void setPointsAveComics(String pointsAveComics) {
		_pointsAveComics = pointsAveComics;
	}

	public void setBeginDatePublishing(long beginDatePublishing) {
		_beginDatePublishing = beginDatePublishing;
	}

	public void setEndDatePublishing(long endDatePublishing) {
		_endDatePublishing = endDatePublishing;
	}

	public void setCommingSoon(boolean isCommingSoon) {
		_isCommingSoon = isCommingSoon;
	}

	public void setFreePrice(boolean isFreePrice) {
		_isFreePrice = isFreePrice;
	}

	/**
	 * Equality rests on the title alone, compared by characters. The other object's title must not
	 * be null. Objects that are not comic records are handed to the superclass equals.
	 */
	@Override
	public boolean equals(Object o) {
		boolean contentEquals = false;
		if (o instanceof AFDBComicLight) {
			AFDBComicLight article = (AFDBComicLight) o;

			contentEquals = article.getTitle().contentEquals(getTitle());

		} else {
			contentEquals = super.equals(o);
		}
		return contentEquals;
	}

	@Override
	public int hashCode() {
		// Hashes the title only, matching equals, and returns 0 for a null title.
		return getTitle() == null ? 0 : getTitle().hashCode();
	}
}
