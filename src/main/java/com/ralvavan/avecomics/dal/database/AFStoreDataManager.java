/*
 * Serves the comic store's catalogue from a local SQLite database and keeps that database in step
 * with a remote web service. A single shared instance owns one AFStoreDBAdapter, and every read or
 * write opens it, runs SQL and closes it inside a block synchronized on that adapter. Most list
 * queries share one shape: they build SQL text from the user account's active languages, adult
 * filter and currency, then turn each cursor row into an AFDBComicLight, AFDBArtist, AFDBPublisher
 * or similar model. In-memory caches of full comics, products and languages sit alongside the
 * database, and update() refreshes the database and then rebuilds the language cache.
 */
package com.ralvavan.avecomics.dal.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.model.AFAveKeyword;
import com.ralvavan.avecomics.dal.database.model.AFDBArtist;
import com.ralvavan.avecomics.dal.database.model.AFDBCollection;
import com.ralvavan.avecomics.dal.database.model.AFDBComic;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFDBLanguage;
import com.ralvavan.avecomics.dal.database.model.AFDBProduct;
import com.ralvavan.avecomics.dal.database.model.AFDBPublisher;
import com.ralvavan.avecomics.dal.web.AFPHPAdapter;
import com.ralvavan.avecomics.dal.webservices.AFWSResponseRalvavan;
import com.ralvavan.avecomics.dal.webservices.AFXMLDBUpdateHandler;
import com.ralvavan.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The adapter's monitor is the one lock shared by all queries here, so two threads never run an
 * open/query/close cycle on it at the same time through this class.
 */
public class AFStoreDataManager {

	/**
	 * Created lazily by getInstance; the Context passed on that first call is the one the instance
	 * keeps.
	 */
	private static AFStoreDataManager _instance = null;

	/**
	 * Opened and closed around each query; every caller holds its monitor while doing so, so one
	 * call cannot close the connection under another.
	 */
	private AFStoreDBAdapter DBmanager;
	private Context _context;

	/**
	 * Server-side timestamp of the newest data received, sent back to the server as last_update so
	 * it returns only changes after that point.
	 */
	private String _lastUpdate;
	/**
	 * Device clock in milliseconds at the last successful update; 0 means no update has been
	 * recorded and the one-hour throttle in update() passes.
	 */
	private long _localLastUpdate = 0;

	/**
	 * Cache of full comics keyed by comic ID as a string. Only getComicForID adds to it, and the
	 * cursor builders hand back the cached object when a row's ID is already present.
	 */
	private Dictionary<String, AFDBComic>  comics = new Hashtable<String, AFDBComic>();
	private Dictionary<String, AFDBCollection> collections = new Hashtable<String, AFDBCollection>();
	private Dictionary<String, AFDBPublisher> publishers = new Hashtable<String, AFDBPublisher>();
	private Dictionary<String, AFDBArtist> artists = new Hashtable<String, AFDBArtist>();
	private Dictionary<String, AFAveKeyword> keywords = new Hashtable<String, AFAveKeyword>();
	/**
	 * Static, so it is shared by all code that reads it. buildLanguages refills it from the
	 * language table by ID, and put replaces an entry with the same ID.
	 */
	public static Dictionary<String, AFDBLanguage> languages = new Hashtable<String, AFDBLanguage>();
	/**
	 * Cache of products keyed by the product ID string, filled on demand by getProductForID.
	 */
	private Dictionary<String, AFDBProduct> products = new Hashtable<String, AFDBProduct>();

	/**
	 * Builds the adapter before buildLanguages, because buildLanguages queries through it.
	 */
	private AFStoreDataManager(Context context) {
		_context = context;
		initDBHelper();
		buildLanguages();
	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances; after the first
	 * call the context argument is ignored.
	 */
	public synchronized static AFStoreDataManager getInstance(Context context) {
		if (_instance == null) {
			// Crée l'objet AFStoreDataManager s'il n'a pas encore été créé
			_instance = new AFStoreDataManager(context);
		}

		// Retourne l'instanciation de la classe
		return _instance;
	}

	private void initDBHelper() {
		DBmanager = new AFStoreDBAdapter(_context);
	}

	public AFStoreDBAdapter getDBHelper() {
		return DBmanager;
	}

	/**
	 * Shortcut for an update that respects the stored timestamps and the one-hour throttle.
	 */
	public boolean update(Activity activity) {
		return update(activity, false);
	}

	/**
	 * Returns true only when a download happened and the handler reported a successful parse. It
	 * returns false when throttled, when the server is not ready or gives no OK, or when any
	 * exception is thrown.
	 */
	public boolean update(Activity activity, boolean forceCompleteUpdate) {

		// Load SharedPreferences with last update date
		SharedPreferences prefs = activity.getSharedPreferences("PrefsUpdatedDB", 0);
		// The stored server timestamp falls back to the release-type default from AFAppUtils when
		// no update has been saved yet.
		_lastUpdate = prefs.getString("lastUpdateNew", AFAppUtils.getDBDateForReleaseType());
		_localLastUpdate = prefs.getLong("localLastUpdateNew", 0);
		// A forced update sends a fixed early timestamp and zeroes the local time, so the hour
		// check passes and the server is asked for everything after that point.
		if (forceCompleteUpdate) {
			_lastUpdate = "2008-01-01 14:48:00+02";
			_localLastUpdate = 0;
		}


		// 3600000 ms is one hour: if the last success was at t and now is t+1800000, the block is
		// skipped and false is returned.
		boolean successUpdate = false;
		// check if DB not already updated within the last hour
		if (System.currentTimeMillis() -_localLastUpdate > 3600000 ) {

			// The query string carries the app ID for the release type and the URL-encoded
			// _lastUpdate.
			try {

				// Open a connection to the Friend Web Server
				String url = "http://friends.bookshop.example/androidFriend.php?pattern=load_products&ids=-1&app_id="+AFAppUtils.getAppIDForReleaseType()+"&app_rating=150&last_update="+URLEncoder.encode(_lastUpdate);
				Log.d("AFStoreDataManager", "update() " + url);
				AFPHPAdapter phpConect = new AFPHPAdapter(url, false);

				// Data is handled only when the connection is ready and its response message
				// contains "OK"; anything else leaves successUpdate false.
				if (phpConect.isReady() && phpConect.getResponseMessage().contains("OK")) {
					long tempsD = System.currentTimeMillis();

					//////////////////////////////////////////////////////
					// PREPARE DATA FROM XML DATA
					AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
					Dictionary<String,String> xmlTabResponse ;
					// Parsing the stream into a key/value dictionary comes first;
					// fetchDataDBUpdate then writes that prepared data into the database through
					// the adapter.
					xmlTabResponse = responseRalvavan.parse(phpConect.getResInputStream());

					long tempsFin = System.currentTimeMillis() - tempsD;
					Log.e("AFStoreDataManager", "tempsTotal responseRalvavan :" + tempsFin /1000.f );

					//////////////////////////////////////////////////////
					// UPDATE DATA FROM CUSTOM WEBSERVICES AND PREPARED DATA
					AFXMLDBUpdateHandler handler = responseRalvavan.fetchDataDBUpdate(xmlTabResponse, getDBHelper());
					successUpdate = handler.isParsedWithSuccess();

					// If the update is successful, keep the last date of update
					if (successUpdate) {
						// The local clock and the server's newest timestamp move forward only on
						// success, so a failed parse retries from the same point next time.
						_localLastUpdate = System.currentTimeMillis();
						_lastUpdate = handler.getLastUpdate();
						// Languages are re-read because the update may have added or changed rows
						// in the language table.
						buildLanguages();
					}

					// Save date and local date (datetime now)
					SharedPreferences.Editor editPref = prefs.edit();
					// The preferences are written whether or not the update succeeded, saving
					// whatever the fields hold at that moment, including the reset values of a
					// forced update that then failed.
					editPref.putString("lastUpdateNew", _lastUpdate);
					editPref.putLong("localLastUpdateNew", _localLastUpdate);
					editPref.commit();

					// DEBUG
					tempsFin = System.currentTimeMillis() - tempsD;
					Log.e("AFStoreDataManager", "tempsTotal fetchDataDBUpdate :" + tempsFin /1000.f );
				}
			}
			catch (Exception e) {
				// Any failure, such as network or parsing, is logged, and the method still returns
				// the current successUpdate value.
				Log.e("AFStoreDataManager", "Error when update() : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return successUpdate;
	}


	/**
	 * Picks the product price column for the account currency: USD gives priceU, GBP gives priceG,
	 * and any other currency keeps priceE. Queries put this column at index 5, where
	 * buildLightComicWithCursor reads the price.
	 */
	public String getPriceFieldName() {

		String priceFieldName = "priceE";
		if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.USD) {
			priceFieldName = "priceU";
		} else if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.GBP) {
			priceFieldName = "priceG";
		}

		return priceFieldName;
	}

	/**
	 * Mirrors getPriceFieldName so a displayed symbol matches the column the prices were read
	 * from: euro sign by default, dollar for USD, pound for GBP.
	 */
	public String getCurrencySymbol() {

		String currencySymbol = "\u20ac";
		if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.USD) {
			currencySymbol = "$";
		} else if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.GBP) {
			currencySymbol = "\u00a3";
		}
		return currencySymbol;
	}

	/******** LOAD DATA FROM DB START ********/
	public Vector<AFDBArtist> getAllArtists(int limit, boolean onlyForPurchasedComics) {

		// Returns artists of any role (colorist, drawer, scenarist) sorted by name, one entry per
		// artist ID. Each UNION row also carries a comic ID, so one artist can appear on many rows
		// and the Java loop removes the repeats.
		Vector<AFDBArtist> result = new Vector<AFDBArtist>();
		String request;

		// In purchased mode the SQL has no language, published or age filter and no LIMIT; the
		// purchase check happens row by row in the loop below.
		if (onlyForPurchasedComics) {
			request = "SELECT a._id, a.name, ccr.comicID FROM comicColoristRel ccr "+
					"LEFT JOIN artist a ON (ccr.artistID = a._id) WHERE a._id NOT NULL UNION "+
					"SELECT   a._id, a.name, ccr.comicID FROM comicDrawerRel ccr LEFT JOIN artist a ON (ccr.artistID = a._id) WHERE a._id NOT NULL "+
					"UNION SELECT a._id, a.name, ccr.comicID FROM comicScenaristRel ccr LEFT JOIN artist a ON (ccr.artistID = a._id) WHERE a._id NOT NULL ORDER BY a.name";
		} else {


			String whereLanguages = "";
			// When the account has active languages, this builds "AND c.languageId IN ( 1 , 3 ) "
			// for IDs 1 and 3: the loop gives "( 1 , 3 , ", the cut at the last comma leaves "( 1
			// , 3 ", and ") " closes it.
			if(!AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID().isEmpty())
			{
				whereLanguages = "AND c.languageId IN ( ";

				for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID())
				{
					whereLanguages+=languageID;
					whereLanguages+=" , ";
				}
				whereLanguages = whereLanguages.substring(0,whereLanguages.lastIndexOf(","));
				whereLanguages += ") ";
			}

			// Three SELECTs, one per role table, each with the same published, language and age
			// filters; UNION drops exact duplicate rows, and ORDER BY and LIMIT apply to the
			// combined result.
			request = "SELECT a._id, a.name, c._id FROM product p LEFT JOIN comicProductRel cp ON (p._id = cp.productID) "+
					"LEFT JOIN comic c ON(cp.comicID = c._id) LEFT JOIN comicColoristRel ccr ON(c._id = ccr.comicID) "+
					"LEFT JOIN artist a ON (ccr.artistID = a._id) WHERE p.published ='true' "+whereLanguages;

			if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
				request += "AND p.ageRating<18 ";
			}

			request += "AND a._id NOT NULL UNION SELECT a._id, a.name, c._id FROM product p "+
					"  LEFT JOIN comicProductRel cp ON (p._id = cp.productID) "+
					"LEFT JOIN comic c ON(cp.comicID = c._id) LEFT JOIN comicDrawerRel ccr ON(c._id = ccr.comicID) "+
					"LEFT JOIN artist a ON (ccr.artistID = a._id) WHERE p.published ='true' "+whereLanguages;

			if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
				request += "AND p.ageRating<18 ";
			}

			request += "AND a._id NOT NULL UNION SELECT  a._id, a.name, c._id FROM product p "+
					"LEFT JOIN comicProductRel cp ON (p._id = cp.productID) "+
					"LEFT JOIN comic c ON(cp.comicID = c._id) LEFT JOIN comicScenaristRel ccr ON(c._id = ccr.comicID) "+
					"LEFT JOIN artist a ON (ccr.artistID = a._id) WHERE p.published ='true' "+whereLanguages;

			if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
				request += " AND p.ageRating<18 ";
			}

			request += " AND a._id NOT NULL ORDER BY a.name LIMIT " +limit;
		}

		// The adapter is opened and closed inside the lock so this cursor is read and closed
		// before any other caller can use the connection.
		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);

			if (c.moveToFirst()) {
				AFDBArtist tempArtist;
				List<String> lastArtistsID = new ArrayList<String>();

				while (c.isAfterLast() == false) {
					String artistID = String.valueOf(c.getInt(0));
					String artistName = String.valueOf(c.getString(1));
					String comicID = String.valueOf(c.getInt(2));

					// An artist is kept the first time it appears on a row that passes the
					// purchase test. Because rows are sorted by name, the result stays in name
					// order. In purchased mode an artist is included if any of their comic rows is
					// a purchased comic.
					if ((!onlyForPurchasedComics || AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID().contains(comicID))
							&& lastArtistsID.contains(artistID)==false) {
						tempArtist = new AFDBArtist(artistID, artistName);
						result.add(tempArtist);
						lastArtistsID.add(artistID);
					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
			return result;
		}
	}

	/**
	 * Lists keyword categories whose text is in the language given by categoryLanguageID, sorted
	 * by word, one entry per keyword ID.
	 */
	public Vector<AFAveKeyword> getAllCategories(boolean onlyForPurchasedComics, String categoryLanguageID) {

		Vector<AFAveKeyword> result = new Vector<AFAveKeyword>();

		// The language ID is placed into the SQL as a quoted literal exactly as passed.
		String request = "SELECT kl._keywordID, kl.word, r.comicID FROM product p LEFT JOIN comicProductRel cp ON "+
				"(p._id = cp.productID) LEFT JOIN comic c ON (cp.comicID = c._id) LEFT JOIN comicCategoryRel r "+
				"ON (c._id = r.comicID) LEFT JOIN keyword k ON (r.keywordID = k._id) LEFT JOIN keywordLanguageRel kl ON (k._id = kl._keywordID) WHERE kl.languageID='"+categoryLanguageID+"' ";

		// Store, published and language filters apply only to the full catalogue; in purchased
		// mode they are left out and the loop keeps a keyword only if one of its rows points to a
		// purchased comic.
		if (onlyForPurchasedComics == false) {
			request += "AND p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";
			if(!AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID().isEmpty()){
				request += "AND c.languageId IN ( ";
				for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
					request+=languageID;
					request+=" , ";
				}
				request = request.substring(0, request.lastIndexOf(","));
				request += ") ";
			}
		}
		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND p.ageRating<18 ";
		}

		request += "ORDER BY kl.word";

		Log.i("AFStoreDataManager", "Request => " + request);
		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);

			if (c.moveToFirst()) {
				AFAveKeyword tempKeyword;
				List<String> lastKeywordsID = new ArrayList<String>();

				while (c.isAfterLast() == false) {
					String keywordID = c.getString(0);
					String keywordName = c.getString(1);
					String comicID = String.valueOf(c.getInt(2));

					// Same de-duplication as getAllArtists: the first qualifying row for a keyword
					// ID wins, and later rows for it are skipped.
					if ((!onlyForPurchasedComics || AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID().contains(comicID))
							&& lastKeywordsID.contains(keywordID)==false) {
						tempKeyword = new AFAveKeyword(keywordID, keywordName);
						result.add(tempKeyword);
						lastKeywordsID.add(keywordID);
					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
			return result;
		}
	}

	/**
	 * Lists publishers that have at least one comic on a product, sorted by name, with logo URL,
	 * presentation and website read from columns 4, 2 and 3.
	 */
	public Vector<AFDBPublisher> getAllPublishers(boolean onlyForPurchasedComics) {

		Vector<AFDBPublisher> result = new Vector<AFDBPublisher>();

		// The p._id>0 condition rows out comics with no matching publisher, whose joined ID is
		// null.
		String request =  "SELECT DISTINCT p._id, p.name, p.presentation, p.website, p.urlimage, c._id FROM product prod LEFT JOIN "+
				"comicProductRel cp ON (prod._id = cp.productID) LEFT JOIN comic c ON (cp.comicID = c._id) LEFT JOIN "+
				"publisher p ON (c.publisherID = p._id) WHERE p._id>0 ";

		if (onlyForPurchasedComics == false) {
			request += "AND prod.published='true' AND prod.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";
			if(!AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID().isEmpty()){
				request += "AND c.languageId IN ( ";
				for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
					request+=languageID;
					request+=" , ";
				}
				request = request.substring(0, request.lastIndexOf(","));
				request += ") ";
			}
		}

		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND prod.ageRating<18 ";
		}
		// GROUP BY p._id reduces the joined rows to one per publisher before the Java
		// de-duplication runs.
		request += "GROUP BY p._id ORDER BY p.name";
		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);

			if (c.moveToFirst()) {
				AFDBPublisher tmp ;
				List<String> lastPublishersID = new ArrayList<String>();

				while (c.isAfterLast() == false) {
					String publisherID = c.getString(0);
					String comicID = String.valueOf(c.getInt(5));

					// In purchased mode the comic ID on the row decides whether the publisher is
					// listed.
					if ((!onlyForPurchasedComics || AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID().contains(comicID))
							&& lastPublishersID.contains(publisherID)==false) {
						tmp = new AFDBPublisher(publisherID, c.getString(1));
						tmp.setLogoUrl(c.getString(4));
						tmp.setPresentation(c.getString(2));
						tmp.setWebsite(c.getString(3));
						result.add(tmp);
						lastPublishersID.add(publisherID);
					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
			return result;
		}
	}

	/**
	 * Lists collections that contain comics on products, sorted by title, with the cover ID and an
	 * icon URL built from that cover ID.
	 */
	public Vector<AFDBCollection> getAllCollections(int limit, boolean onlyForPurchasedComics) {

		Vector<AFDBCollection> result = new Vector<AFDBCollection>();
		// DISTINCT works on the collection and comic ID pair, so a collection with several comics
		// still returns several rows, which the loop reduces to one.
		String request = "SELECT  DISTINCT col._id, col.title, col.coverID, c._id FROM product p LEFT JOIN comicProductRel cp ON (p._id = cp.productID) LEFT JOIN comic c ON(cp.comicID = c._id) "+
				" LEFT JOIN collection col ON(c.collectionID = col._id) WHERE col._id NOT NULL ";

		if (onlyForPurchasedComics == false) {
			request+= "AND p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";
			if(!AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID().isEmpty()){
				request += "AND c.languageId IN ( ";
				for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
					request+=languageID;
					request+=" , ";
				}
				request = request.substring(0, request.lastIndexOf(","));
				request += ") ";
			}
		}

		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request+= "AND p.ageRating<18 ";
		}
		// LIMIT counts SQL rows, not distinct collections, so fewer than limit collections can
		// come back when collections span several rows.
		request+= "ORDER BY col.title LIMIT "+limit;

		synchronized (DBmanager) {

			DBmanager.open();
			Cursor c = DBmanager.query(request);

			if (c.moveToFirst()) {
				AFDBCollection tmp ;
				List<String> lastCollectionsID = new ArrayList<String>();

				while (c.isAfterLast() == false) {
					String collectionID = c.getString(0);
					String comicID = String.valueOf(c.getInt(3));

					if ((!onlyForPurchasedComics || AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID().contains(comicID))
							&& lastCollectionsID.contains(collectionID)==false) {
						tmp = new AFDBCollection(collectionID, c.getString(1));
						tmp.setCoverID(c.getString(2));
						// The icon URL is the web service's media endpoint with the cover ID as
						// its parameter.
						tmp.setIconUrl("http://friends.bookshop.example/androidFriend.php?pattern=getMedia&parameters="+c.getString(2));
						result.add(tmp);
						lastCollectionsID.add(collectionID);
					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
			return result;
		}
	}

	/**
	 * Generic comic list. orderBy and groupBy are pasted into SQL when non-null, limit is applied
	 * only when 0 or more, and comicsID, when non-null, keeps only rows whose comic ID string is
	 * in that list.
	 */
	public Vector<AFDBComicLight> getAllComics( String orderBy,  String groupBy, int limit,  List<String> comicsID, boolean onlyForPurchasedComics) {


		long currentDate = new Date().getTime();
		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();

		String request =  "SELECT  c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate "+
				"FROM product p LEFT JOIN comicProductRel cp ON (p._id = cp.productID) LEFT JOIN comic c ON (cp.comicID = c._id ) "+
				"LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE c._id NOT NULL ";

		// The language IN list here has no emptiness check, so the account is expected to have at
		// least one active language whenever the full catalogue is requested.
		if (!onlyForPurchasedComics) {
			request += "AND c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += ") ";

			request +=  "AND p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";
		}
		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND p.ageRating<18 ";
		}

		request += " ";

		if (groupBy!=null)
			request += " GROUP BY "+groupBy;
		if (orderBy!=null)
			request += " ORDER BY "+orderBy;
		if (limit>-1)
			request +=" LIMIT "+limit;

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					// The ID filter runs in Java after the query, so LIMIT is applied before it;
					// with limit 10 and a list of 3 IDs, only those of the first 10 rows that
					// match are returned.
					if ( comicsID == null ||
							comicsID.contains(""+c.getInt(0)) ) {
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);
					}
					c.moveToNext();
				}
			}

			c.close();
			DBmanager.close();
			return result;
		}
	}

	/**
	 * Text search on a single comic column named by field, which is pasted into SQL as is. The
	 * pattern is lowercased with spaces and apostrophes turned into wildcards, and in purchased
	 * mode only comics owned by a logged-in user are kept.
	 */
	public Vector<AFDBComicLight> getComicsWithWord( String orderBy,  int limit,  String field,  String likeClause, boolean onlyForPurchasedComics) {

		long currentDate = new Date().getTime();
		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		List<String> boughtComicsID = new ArrayList<String>();
		// A user who is not logged in keeps an empty list, so a purchased-only search returns
		// nothing for them.
		if (AFAccountManager.isLogged() && onlyForPurchasedComics) {
			boughtComicsID = AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID();
		}
		// Build a loose LIKE pattern from the search text
		String toApplyLike = "%"+ StringUtils.specCharRemoveFromShortString(likeClause).toLowerCase().replaceAll(" ", "%").replaceAll("'", "%")+"%";

		String request =  "SELECT  c._id , c.title, pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate, c.simpleTitle " +
				"FROM product p LEFT JOIN comicProductRel cp ON (p._id = cp.productID) LEFT JOIN comic c ON (cp.comicID = c._id )  "+
				"LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE c._id NOT NULL ";

		if (onlyForPurchasedComics == false) {
			request += " AND c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += ") ";

			request +=  "AND p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";
		}

		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND p.ageRating<18 ";
		}

		// The pattern is quoted by sqlEscapeString. For an input the helper leaves as "big cat",
		// the clause becomes LIKE '%big%cat%', which matches "the big grey cat".
		request += "AND c."+field+" LIKE "+DatabaseUtils.sqlEscapeString(toApplyLike)+" ";
		if (orderBy!=null)
			request += " ORDER BY "+orderBy;
		if (limit>-1)
			request +=" LIMIT "+limit;

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					// Purchased filtering happens here in Java, after any LIMIT in the SQL.
					if (onlyForPurchasedComics==false || boughtComicsID.contains(""+c.getInt(0)))
					{
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);
					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
			return result;
		}
	}

	/**
	 * Returns the comics linked to the given comic's products through likeProductRel, in the
	 * user's active languages, with no published, store or age filter.
	 */
	public Vector<AFDBComicLight> getComicsLikeComic(String comicID) {

		long currentDate = new Date().getTime();
		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();

		// Join path: the given comic's product row (fp), then its like links (lpr), then the liked
		// product (p), then that product's comics (c). The price and dates come from the liked
		// product.
		String request = "SELECT  c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", " +
				"p.pricePt, p.beginDate, p.endDate FROM  comicProductRel cpr LEFT JOIN product fp ON " +
				"(cpr.productID = fp._id) LEFT JOIN likeProductRel lpr ON (fp._id = lpr.productID) " +
				"LEFT JOIN product p ON (lpr.likeProductID = p._id) LEFT JOIN comicProductRel cprs ON " +
				"(p._id = cprs.productID) LEFT JOIN comic c ON (cprs.comicID = c._id) LEFT JOIN publisher " +
				"pub ON (c.publisherID = pub._id) WHERE c._id NOT NULL  AND c.languageId IN ( ";

		for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
			request+=languageID;
			request+=" , ";
		}
		request = request.substring(0, request.lastIndexOf(","));
		request += " ) ";
		// The comic ID is quoted as a string literal; SQLite's type affinity lets it compare
		// against the integer column.
		request+= "AND cpr.comicID = "+DatabaseUtils.sqlEscapeString(String.valueOf(comicID))+" ";

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {

				while (c.isAfterLast() == false) {
					AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
					result.add(res);
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
			return result;
		}
	}

	/**
	 * Loads light comics for a list of product IDs; a null list returns an empty result without
	 * touching the database.
	 */
	public Vector<AFDBComicLight> getComicsWithProducts( Vector<String> products) {
		long currentDate = new Date().getTime();
		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		if (products!=null) {

			String request =  "SELECT  c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate "+
					"FROM  product p LEFT JOIN comicProductRel cp ON( p._id = cp.productID ) "+
					"LEFT JOIN comic c ON (cp.comicID = c._id) LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE c._id NOT NULL "+
					"AND p._id IN ( ";
			// The IDs are pasted unquoted with a comma between items only: ["4","9"] becomes "IN (
			// 4,  9 )".
			for (int i=0; i< products.size(); i++) {
				request += " "+products.get(i);
				if (i!=products.size()-1) {
					request += ", ";
				}
			}
			request += " ) ";

			synchronized (DBmanager) {

				DBmanager.open();
				Cursor c = DBmanager.query(request);
				if (c.moveToFirst()) {
					while (c.isAfterLast() == false) {
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);
						c.moveToNext();
					}
				}
				c.close();
				DBmanager.close();

			}
		}
		return result;
	}

	/**
	 * Same as getComicsWithProducts but keyed by comic ID; null returns an empty list. A comic
	 * tied to several products yields one row per product.
	 */
	public List<AFDBComicLight> getComicsWithComicsID( List<String> comicsID) {

		long currentDate = new Date().getTime();

		List<AFDBComicLight> result = new ArrayList<AFDBComicLight>();
		// IDs are placed in the SQL unquoted, so each entry must be a plain number.
		if (comicsID!=null) {

			String request =  "SELECT  c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate "+
					"FROM  product p LEFT JOIN comicProductRel cp ON( p._id = cp.productID ) "+
					"LEFT JOIN comic c ON (cp.comicID = c._id) LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE c._id NOT NULL "+
					"AND c._id IN ( ";
			for (int i=0; i< comicsID.size(); i++) {
				request += " "+comicsID.get(i);
				if (i!=comicsID.size()-1) {
					request += ", ";
				}
			}
			request += " ) ";

			synchronized (DBmanager) {

				DBmanager.open();
				Cursor c = DBmanager.query(request);
				if (c.moveToFirst()) {
					while (c.isAfterLast() == false) {
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);
						c.moveToNext();
					}
				}
				c.close();
				DBmanager.close();

			}
		}
		return result;
	}

	/**
	 * Most recently read comics of the logged-in account, newest first; anyone not logged in gets
	 * an empty vector.
	 */
	public Vector<AFDBComicLight> getLastRead(int limit) {

		long currentDate = new Date().getTime();

		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		// The account is identified in the history table by the account email.
		if (AFAccountManager.isLogged()) {
			String request = "SELECT  c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate " +
					"FROM  history h LEFT JOIN ave a ON( h.aveID = a._id ) LEFT JOIN comic c ON (a._id = c.aveID) " +
					"LEFT JOIN publisher pub ON (c.publisherID = pub._id) LEFT JOIN comicProductRel cp ON (c._id = cp.comicID) " +
					"LEFT JOIN product p ON (cp.productID = p._id)  WHERE h.readingDate NOT NULL AND h.accountID="+DatabaseUtils.sqlEscapeString(String.valueOf(AFAccountManager.getInstance().getUserAccount().getEmail()))+"  "+
					"ORDER BY h.readingDate DESC LIMIT "+limit;

			synchronized (DBmanager) {

				DBmanager.open();
				Cursor c = DBmanager.query(request);
				if (c.moveToFirst()) {
					while (c.isAfterLast() == false) {
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);
						c.moveToNext();
					}
				}
				c.close();
				DBmanager.close();
			}
		}
		return result;
	}

	/**
	 * Every purchased comic, sorted by title. When not logged in, the ID list is empty, so no row
	 * passes the filter.
	 */
	public Vector<AFDBComicLight> getAllBoughtComics() {

		List<String> purchasedComicsID =  new ArrayList<String>();

		if (AFAccountManager.isLogged()) {
			purchasedComicsID = AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID();
		}

		// The purchased flag drops the language, published and store conditions, so a purchased
		// comic stays visible even when it is unpublished.
		return getAllComics("c.title",  null,  -1, purchasedComicsID, true);
	}

	/**
	 * Keeps only the first limit purchased IDs in the account's list order, then sorts those by
	 * title; it does not pick the first limit titles alphabetically.
	 */
	public Vector<AFDBComicLight> getAllBoughtComics(int limit) {

		List<String> boughtComicsID = new ArrayList<String>();
		if (AFAccountManager.isLogged()) {
			boughtComicsID = AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID();
		}
		Vector<String> boughtComicsIDLimit = new Vector<String>();
		for (int i=0;i<limit && i<boughtComicsID.size();i++) {
			boughtComicsIDLimit.add(boughtComicsID.get(i));
		}
		return getAllComics("c.title",  null,  -1, boughtComicsIDLimit, true);
	}

	/**
	 * Filters by price with a condition fragment placed after the price column, for example cond
	 * "< 2,99" becomes "p.priceE < 2.99" for a euro account. orderBy is required because ORDER BY
	 * is always appended.
	 */
	public Vector<AFDBComicLight> getComicsForPrice( String cond,  String orderBy,  boolean withAllLanguages) {

		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		long currentDate = new Date().getTime();

		String request =  "SELECT  c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate "+
				"FROM product p LEFT JOIN comicProductRel cp ON (p._id = cp.productID) LEFT JOIN comic c ON (cp.comicID = c._id ) "+
				" LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE ";

		if (withAllLanguages==false) {
			request += " c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += " ) AND ";
		}

		request += " c._id NOT NULL AND p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";

		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND p.ageRating<18 ";
		}

		// Commas turn into dots so a decimal typed with a comma still parses as an SQL number.
		request += "AND p."+getPriceFieldName()+" "+cond.replace(",", ".")+" ORDER BY "+orderBy;

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
					result.add(res);
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}
		return result;
	}

	/**
	 * Lists unreleased comics: a begin date later than now, or 0 for no date. This matches the
	 * rule the builders use to set the coming-soon flag.
	 */
	public Vector<AFDBComicLight> getComicsForComingSoon(boolean onlyForPurchasedComics) {

		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		long currentDate = new Date().getTime();

		String request =  "SELECT  c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate "+
				"FROM product p LEFT JOIN comicProductRel cp ON (p._id = cp.productID) LEFT JOIN comic c ON (cp.comicID = c._id ) "+
				" LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE ";

		if (onlyForPurchasedComics==false) {
			request += " c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += " ) AND ";
		}

		// The current time in milliseconds goes straight into the SQL, so product beginDate must
		// be stored in epoch milliseconds for this comparison to hold.
		request += " c._id NOT NULL AND p.published='true' AND (p.beginDate>"+currentDate+" OR p.beginDate=0) AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";


		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND p.ageRating<18 ";
		}

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
					result.add(res);
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}
		return result;
	}

	/**
	 * Comics in which the artist has any role, combined from three role tables. Each branch gets
	 * the same filters, and purchased mode then keeps only comics owned by a logged-in user.
	 */
	public Vector<AFDBComicLight> getComicsForArtist( String artistID,  String orderBy,  int limit, boolean onlyForPurchasedComics) {

		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();

		long currentDate = new Date().getTime();

		List<String> boughtComicsID = new ArrayList<String>();
		if (AFAccountManager.isLogged()) {
			boughtComicsID = AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID();
		}
		// Every branch also selects p.percent as a tenth column; it keeps the UNION branches the
		// same width, and the light builder does not read it.
		String request = "SELECT  c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate, p.percent " +
				"FROM comicColoristRel art LEFT JOIN comic c ON (art.comicID = c._id ) " +
				"LEFT JOIN comicProductRel cp ON (c._id = cp.comicID) " +
				"LEFT JOIN product p ON (cp.productID = p._id) LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE art.artistID = "+ DatabaseUtils.sqlEscapeString(String.valueOf(artistID))+" ";

		if(!onlyForPurchasedComics)
		{
			request +=	" AND ";

			request += " c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += " ) ";

			request += "AND p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";

		}

		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND p.ageRating<18 ";
		}
		// Each UNION branch must repeat the filters, because a WHERE clause belongs to its own
		// SELECT and does not carry across UNION.
		request+= "UNION SELECT c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate, p.percent FROM comicScenaristRel art "+
				"LEFT JOIN comic c ON (art.comicID = c._id ) "+
				"LEFT JOIN comicProductRel cp ON (c._id = cp.comicID) "+
				"LEFT JOIN product p ON (cp.productID = p._id) LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE art.artistID = "+DatabaseUtils.sqlEscapeString(String.valueOf(artistID))+" ";
		if(!onlyForPurchasedComics)
		{
			request += "AND c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += " ) ";

			request +=  " AND p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";
		}

		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += " AND p.ageRating<18 ";
		}

		request +="UNION SELECT c._id, c.title, pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate, p.percent FROM comicDrawerRel art "+
				"LEFT JOIN comic c ON (art.comicID = c._id ) "+
				"LEFT JOIN comicProductRel cp ON (c._id = cp.comicID) "+
				"LEFT JOIN product p ON (cp.productID = p._id) LEFT JOIN publisher pub ON (c.publisherID = pub._id) WHERE art.artistID = "+DatabaseUtils.sqlEscapeString(String.valueOf(artistID))+" ";
		if(!onlyForPurchasedComics)
		{
			request += " AND ";

			request += " c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += " ) ";

			request +=  " AND p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";

		}

		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND p.ageRating<18 ";
		}

		// orderBy and limit act on the combined result. A comic where the artist has two roles
		// gives identical rows that UNION merges into one.
		request += "ORDER BY "+orderBy+" LIMIT "+limit;

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					// In purchased mode the SQL has no publishing filter, so ownership is checked
					// here.
					if (onlyForPurchasedComics==false || boughtComicsID.contains(""+c.getInt(0))) {
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);

					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}
		return result;
	}

	/**
	 * Returns comics matching every keyword in keywordID, one SELECT per keyword joined with
	 * INTERSECT. asCategory, when given, must have an entry for each keyword and picks the
	 * relation table for each one.
	 */
	public Vector<AFDBComicLight> getComicsForKeywords( Vector<String> keywordID,  Vector<Boolean> asCategory,  int limit,  String orderBy, boolean onlyForPurchasedComics) {

		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		long currentDate = new Date().getTime();

		List<String> boughtComicsID = new ArrayList<String>();

		if (AFAccountManager.isLogged()) {
			boughtComicsID = AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID();
		}

		String request="";
		// An empty keywordID vector leaves request as only " ORDER BY ... LIMIT ...", which is not
		// a complete query, so callers pass at least one keyword.
		for (int i=0;i<keywordID.size();i++) {
			String relTable = "comicKeywordRel";
			// With asCategory null, every keyword uses comicKeywordRel. For keywords [5, 8] and
			// flags [true, false], keyword 5 is matched through comicCategoryRel and 8 through
			// comicKeywordRel, and INTERSECT keeps only comics found in both.
			if (asCategory!=null) {
				if (asCategory.get(i).booleanValue()){
					relTable = "comicCategoryRel";
				}
			}
			request+="SELECT c._id , c.title,  pub.name, c.nbPages, c.rating, p."+getPriceFieldName()+", p.pricePt, p.beginDate, p.endDate FROM keyword k " +
					"LEFT JOIN " + relTable+" r ON (k._id = r.keywordID) LEFT JOIN comic c ON (r.comicID = c._id) " +
					"LEFT JOIN publisher pub ON (c.publisherID = pub._id) " +
					"LEFT JOIN comicProductRel cp ON (c._id = cp.comicID) LEFT JOIN product p ON (cp.productID = p._id) " +
					"WHERE ";
			if (onlyForPurchasedComics==false) {
				request+=" c.languageId IN ( ";

				List<String> langages = AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID();

				// Separators are placed only between items here, so no trailing comma has to be
				// trimmed: IDs 1 and 3 give "( 1 ,3 )".
				for (int j=0; j < langages.size(); j++) {
					String languageID = langages.get(j);
					request+=languageID;

					if(j<langages.size()-1)
					{
						request+= " ,";
					}
				}
				request+= " ) AND ";

				request+="p.published='true' AND p.storeID="+AFAppUtils.getAppIDForReleaseType()+" AND ";

			}

			// The keyword ID is pasted unquoted and must be numeric.
			request+= " k._id ="+keywordID.get(i)+" ";
			if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
				request+= "AND p.ageRating<18 ";
			}
			// INTERSECT only goes between branches; ORDER BY and LIMIT are added once after the
			// loop and apply to the final intersection.
			if (i<keywordID.size()-1) {
				request+=" INTERSECT ";
			}
		}

		request += " ORDER BY "+orderBy+" LIMIT "+limit;

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					if (onlyForPurchasedComics==false || boughtComicsID.contains(""+c.getInt(0))) {
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);
					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}
		return result;
	}

	/**
	 *
	 * @param sqlResultLimit maximum number of comics returned
	 * @param payant determine is the request get the top Payant or Top Free
	 * @return the comics ordered by descending percent
	 */

	public Vector<AFDBComicLight> getTopSell(int sqlResultLimit, boolean payant){

		// Price column and ranking column both come from the product row; a price above zero
		// selects paid comics, and exactly zero selects free ones.
		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		long currentDate = new Date().getTime();

		String request = "SELECT  c._id , c.title,  p.name, c.nbPages, c.rating, prod."+getPriceFieldName()+", prod.pricePt, prod.beginDate, prod.endDate "+
				"FROM comic c LEFT JOIN publisher p ON (c.publisherID = p._id)"+
				"LEFT JOIN comicProductRel cp ON (c._id = cp.comicID) LEFT JOIN product prod ON (cp.productID = prod._id) WHERE ";

		request += " c.languageId IN ( ";

		for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
			request+=languageID;
			request+=" , ";
		}
		request = request.substring(0, request.lastIndexOf(","));
		request += " ) AND ";

		request +=  " prod.published='true' AND prod.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";

		// CHAMPS ageRating
		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += " AND prod.ageRating<18 ";
		}

		// PAYANT OR NOT
		if(payant){
			// The paid/free split uses the current currency's price column, so a product free in
			// one currency and paid in another is sorted by the user's currency.
			request += " AND prod."+getPriceFieldName()+" >0 ";
		}
		else{
			request += " AND prod."+getPriceFieldName()+" = 0 ";
		}

		// ORDER := descending percent
		request += " ORDER BY prod.percent DESC LIMIT "+sqlResultLimit;

		// DEBUG
		Log.i("AFStoreDataManager", "Request => " + request);

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
					result.add(res);
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}

		return result;

	}

	/**
	 * New releases: comics matching every given category ID and also a fixed keyword ID chosen by
	 * release type, newest publication date first, from the full catalogue.
	 */
	public Vector<AFDBComicLight> getNouveaute(Vector<String> keywordsId, int limit) {

		if (keywordsId==null) {

			keywordsId = new Vector<String>();
		}
		// Each caller-supplied ID is flagged as a category, and the fixed ID added below is
		// flagged as a plain keyword, keeping the two vectors the same length.
		Vector<Boolean> asCat = new  Vector<Boolean>();
		for (int i=0;i< keywordsId.size();i++) {
			asCat.add(true);
		}

		// The fixed ID is added to the caller's vector itself, so a vector passed in gains one
		// element on each call.
		if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix) {
			keywordsId.add("147");
		}
		else {
			keywordsId.add("130");
		}
		asCat.add(false);

		// The flags match the IDs position by position, which getComicsForKeywords relies on when
		// it reads asCategory.get(i).
		return getComicsForKeywords(keywordsId, asCat, limit, "c.publicationDate DESC", false);
	}

	/**
	 * All artists credited on one comic in any role. UNION merges the same artist listed under two
	 * roles into one row, and the order is whatever SQLite returns.
	 */
	public Vector<AFDBArtist> getArtistsForComic( String comicID) {

		Vector<AFDBArtist> result = new Vector<AFDBArtist>();
		// The escaped ID is reused in all three branches so each role table is filtered on the
		// same comic.
		String comicIDValue = DatabaseUtils.sqlEscapeString(String.valueOf(comicID));

		String query = "SELECT a._id, a.name FROM comic c LEFT JOIN comicDrawerRel cd ON (c._id = cd.comicID) " +
				"LEFT JOIN artist a ON (cd.artistID = a._id) WHERE a.name NOT NULL AND c._id ="+comicIDValue
				+ " UNION SELECT a._id, a.name FROM comic c LEFT JOIN comicScenaristRel cs ON (c._id = cs.comicID) " +
				"LEFT JOIN artist a ON (cs.artistID = a._id) WHERE a.name NOT NULL AND  c._id ="+comicIDValue
				+ " UNION  SELECT a._id, a.name FROM comic c LEFT JOIN comicColoristRel cc ON (c._id = cc.comicID) " +
				"LEFT JOIN artist a ON (cc.artistID = a._id) WHERE a.name NOT NULL AND  c._id ="+comicIDValue+" ";

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(query);
			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {

					result.add(new AFDBArtist(""+c.getInt(0), c.getString(1)));
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}
		return result;
	}

	/**
	 * Artists credited on any of the given comics, with names containing ".com" skipped. The comic
	 * IDs are written into all three IN lists unquoted.
	 */
	public Vector<AFDBArtist> getArtistsForComics( Vector<AFDBComicLight> comics) {

		Vector<AFDBArtist> result = new Vector<AFDBArtist>();

		String query = "SELECT a._id, a.name FROM comic c LEFT JOIN comicDrawerRel cd ON (c._id = cd.comicID) "+
				"LEFT JOIN artist a ON (cd.artistID = a._id) WHERE a.name NOT NULL AND c._id IN ( ";

		// The same ID list is written three times, once per role branch; items are separated with
		// ", " and no trailing separator.
		for (int i=0; i< comics.size(); i++) {
			query += comics.get(i).getComicID();
			if (i< comics.size()-1) {
				query += ", ";
			}
		}
		query += " ) UNION SELECT a._id, a.name FROM comic c LEFT JOIN comicScenaristRel cs ON (c._id = cs.comicID) "+
				"LEFT JOIN artist a ON (cs.artistID = a._id) WHERE a.name NOT NULL AND  c._id IN ( ";
		for (int i=0; i< comics.size(); i++) {
			query += comics.get(i).getComicID();
			if (i< comics.size()-1) {
				query += ", ";
			}
		}

		query += " ) UNION  SELECT a._id, a.name FROM comic c LEFT JOIN comicColoristRel cc ON (c._id = cc.comicID) "+
				"LEFT JOIN artist a ON (cc.artistID = a._id) WHERE a.name NOT NULL AND  c._id IN ( ";
		for (int i=0; i< comics.size(); i++) {
			query += comics.get(i).getComicID();
			if (i< comics.size()-1) {
				query += ", ";
			}
		}

		query += " ) ";

		synchronized (DBmanager) {

			DBmanager.open();
			Cursor c = DBmanager.query(query);

			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					AFDBArtist art =new AFDBArtist(""+c.getInt(0), c.getString(1));

					// The check is on the name only, so an artist named "x.com" is dropped even
					// though SQL returned it.
					if(!art.getName().contains(".com"))
						result.add(art);

					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}

		return result;
	}

	/**
	 * Distinct publishers of the given comics with their logo URLs; GROUP BY p._id leaves one row
	 * per publisher.
	 */
	public Vector<AFDBPublisher> getPublishersForComics( Vector<AFDBComicLight> comics) {

		Vector<AFDBPublisher> result = new Vector<AFDBPublisher>();

		String query = "SELECT p._id, p.name, p.urlimage From comic c LEFT JOIN publisher p ON (c.publisherID = p._id) WHERE c._id IN (";

		for (int i=0; i< comics.size(); i++) {
			query += comics.get(i).getComicID();
			if (i< comics.size()-1) {
				query += ", ";
			}
		}
		// A comic with no publisher joins to a null row, which the GROUP BY gathers into a single
		// row whose ID getInt reads as 0.
		query += " ) GROUP BY p._id";

		synchronized (DBmanager) {

			DBmanager.open();
			Cursor c = DBmanager.query(query);

			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					AFDBPublisher p = new AFDBPublisher(""+c.getInt(0), c.getString(1));
					p.setLogoUrl(c.getString(2));
					result.add(p);
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}

		return result;
	}

	/**
	 * Reads the account's stored rating for the comic's ave, or -1 if the comic is unknown or no
	 * history row exists.
	 */
	public int getPersonalRatingForComic(String comicID, String login) {

		int result = -1 ;
		AFDBComic cc =  getComicForID(comicID);
		if (cc!=null) {
			// History is keyed by ave, so the comic is first resolved, from the cache or the
			// database, to get its ave ID.
			String aveID  = cc.getAnimeAveID();
			String query = "SELECT h.rating From history h WHERE h.aveID = "+DatabaseUtils.sqlEscapeString(String.valueOf(aveID))+" AND h.accountID ="+DatabaseUtils.sqlEscapeString(String.valueOf(login))+" ";

			synchronized (DBmanager) {
				DBmanager.open();
				Cursor c = DBmanager.query(query);
				if (c.moveToFirst()) {
					result = c.getInt(0);
				}

				c.close();
				DBmanager.close();
			}
		}
		return result;
	}

	/**
	 * Rates only purchased comics: the first limit IDs in account order are kept and then sorted
	 * by rating, highest first.
	 */
	public Vector<AFDBComicLight> getComicsByRating(int limit, String login) {

		List<String> purchasedComicsID =  new ArrayList<String>();

		if (AFAccountManager.isLogged()) {
			// addAll copies the IDs, so trimming below does not change the account's own list.
			purchasedComicsID.addAll(AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID());
		}

		// subList with end limit returns exactly limit items, so this loop body runs at most once;
		// 12 IDs with limit 5 leaves the first 5.
		while (purchasedComicsID.size()>limit) {
			purchasedComicsID = purchasedComicsID.subList(0, limit);
		}

		// A limit of -1 here means no SQL LIMIT; the cut has already been made on the ID list.
		return getAllComics("c.rating DESC ", null,-1, purchasedComicsID, true);
	}

	/**
	 * Stores the account's rating for an ave in history through the adapter's insertOrUpdate,
	 * matching on ave ID and account email.
	 */
	public void saveNoteforAve(String aveID, int rating) {

		ContentValues values = new ContentValues();
		values.put("accountID", AFAccountManager.getInstance().getUserAccount().getEmail());
		values.put("aveID", aveID);
		values.put("rating", rating);
		// The where clause repeats the two key values placed in values, so an existing row for
		// that account and ave is matched on the same keys.
		DBmanager.insertOrUpdate("history",values, " aveID ="+DatabaseUtils.sqlEscapeString(String.valueOf(aveID))+" AND accountID ="+DatabaseUtils.sqlEscapeString(String.valueOf(AFAccountManager.getInstance().getUserAccount().getEmail()))+" ");
	}

	/**
	 * Comics the given login has downloaded, most recent first, limited to this app's store and
	 * the adult filter.
	 */
	public Vector<AFDBComicLight> getLastDownloads(int sqlResultLimit, String login) {

		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		long currentDate = new Date().getTime();

		// Unlike most catalogue lists, this query has no language or published filter, so anything
		// downloaded under the store ID is listed.
		String request = "SELECT  c._id , c.title,  p.name, c.nbPages, c.rating, prod."+getPriceFieldName()+", prod.pricePt, prod.beginDate, prod.endDate "+
				"FROM history h LEFT JOIN ave a ON (h.aveID = a._id) LEFT JOIN comic c ON(a.comicID = c._id) "+
				"LEFT JOIN publisher p ON (c.publisherID = p._id) "+
				"LEFT JOIN comicProductRel cp ON (c._id = cp.comicID)  LEFT JOIN product prod ON (cp.productID = prod._id)"+
				" WHERE h.accountID ="+DatabaseUtils.sqlEscapeString(String.valueOf(login))+" AND h.downloadDate NOT NULL "+ "AND prod.storeID="+AFAppUtils.getAppIDForReleaseType()+" ";

		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request += "AND prod.ageRating<18 ";
		}

		request += "ORDER BY h.downloadDate DESC LIMIT "+sqlResultLimit;

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
					result.add(res);
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}
		return result;
	}

	/**
	 * Maps a product to its comic; returns an empty string when no relation row exists, or the
	 * first comic when several do.
	 */
	public String getComicIDForProductID(String productID) {
		String res = "";
		synchronized (DBmanager) {

			DBmanager.open();
			Cursor c = DBmanager.query("SELECT comicID FROM comicProductRel WHERE productID = "+DatabaseUtils.sqlEscapeString(String.valueOf(productID))+"  ");
			if (c.moveToFirst()) 
				res = ""+c.getInt(0);

			c.close();
			DBmanager.close();

		}

		return res;
	}

	/**
	 * Comics of one collection sorted by title. In the full catalogue, language, published and
	 * store filters apply in SQL; in purchased mode they are replaced by an ownership check in
	 * Java.
	 */
	public Vector<AFDBComicLight> getComicsForCollection(String collectionID, boolean onlyForPurchasedComics) {

		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		long currentDate = new Date().getTime();
		String request =  "SELECT  c._id , c.title,  p.name, c.nbPages, c.rating, prod."+getPriceFieldName()+", prod.pricePt, prod.beginDate, prod.endDate "+
				"FROM comic c LEFT JOIN publisher p ON ( c.publisherID = p._id ) "+
				"LEFT JOIN comicProductRel r ON (c._id = r.comicID) "+
				"LEFT JOIN product prod ON (r.productID = prod._id) WHERE ";

		if (onlyForPurchasedComics == false) {
			request += "c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += " ) ";

			request += "AND prod.published='true' AND prod.storeID="+AFAppUtils.getAppIDForReleaseType()+" AND ";
		}

		// The WHERE clause must end with this condition, since the language block above finishes
		// with " AND " and the adult filter adds further "AND" terms after it.
		request +=  "c.collectionID="+DatabaseUtils.sqlEscapeString(String.valueOf(collectionID))+" ";
		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request +=  "AND prod.ageRating<18 ";
		}
		request += "ORDER BY c.title";


		List<String> boughtComicsID = new ArrayList<String>();
		if (AFAccountManager.isLogged()) {
			boughtComicsID = AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID();
		}

		synchronized (DBmanager) {

			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {

				while (c.isAfterLast() ==false) {
					// When not logged in, boughtComicsID is empty, so purchased mode returns
					// nothing.
					if (onlyForPurchasedComics==false || boughtComicsID.contains(""+c.getInt(0))) {
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);
					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}
		return result;
	}

	/**
	 * Same pattern as getComicsForCollection, keyed by publisher ID, starting from the publisher
	 * table.
	 */
	public Vector<AFDBComicLight> getcomicsForPublisher(String publisherId, boolean onlyForPurchasedComics) {

		Vector<AFDBComicLight> result = new Vector<AFDBComicLight>();
		long currentDate = new Date().getTime();
		List<String> boughtComicsID = new ArrayList<String>();
		if (AFAccountManager.isLogged()) {
			boughtComicsID = AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID();
		}

		String request =  "SELECT  c._id , c.title,  p.name, c.nbPages, c.rating, prod."+getPriceFieldName()+", prod.pricePt, prod.beginDate, prod.endDate "+
				"FROM publisher p LEFT JOIN comic c ON (p._id = c.publisherID) LEFT JOIN comicProductRel r ON (c._id = r.comicID) "+
				"LEFT JOIN product prod ON (r.productID = prod._id) WHERE ";

		if (onlyForPurchasedComics == false) {
			request += "c.languageId IN ( ";

			for(String languageID: AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID()){
				request+=languageID;
				request+=" , ";
			}
			request = request.substring(0, request.lastIndexOf(","));
			request += ") AND prod.published='true' AND prod.storeID="+AFAppUtils.getAppIDForReleaseType()+" AND ";
		}



		request +=  "c.publisherID="+DatabaseUtils.sqlEscapeString(String.valueOf(publisherId))+" ";
		if (AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter()) {
			request +=  "AND prod.ageRating<18 ";
		}
		request += "ORDER BY c.title ";



		synchronized (DBmanager) {
			DBmanager.open();
			Cursor c = DBmanager.query(request);
			if (c.moveToFirst()) {
				while (c.isAfterLast() ==false) {
					if (!onlyForPurchasedComics || boughtComicsID.contains(""+c.getInt(0))) {
						AFDBComicLight res = buildLightComicWithCursor(c, currentDate);
						result.add(res);
					}
					c.moveToNext();
				}
			}
			c.close();
			DBmanager.close();
		}
		return result;
	}
	/******** LOAD DATA FROM DB END ********/


	/******** BUILDERS START ********/
	private AFDBComic buildComicWithCursor(Cursor c, long currentDate) {

		// Turns one row of the getComicForID query into a full AFDBComic, or returns the cached
		// one for that ID; the column positions listed below must stay in step with that query.
		AFDBComic tmp;
		//0._id , 1.collectionTrack, 2.comicTrack,
		// 3.nbPages, 4.pagesPreviewsID, 5.publicationDate, 6.rating,
		// 7.summary, 8.title, 9.updateDate, 10.avesID, 11.collectionID, 12.followComicID,
		// 13.previousComicID, 14.languageId, 15.publisherID, 16.publisherName,17.zaveLength
		//,18.previewID , 19.productID, 20.price, 21.pointsAveComics 22.previousid 
		//23.screenAveID , 24.ipadAveID , 25.copyright,26.beginDate, 27.endDate 28.skuAndroid ,29.previewScreenID

		String comicID = ""+c.getInt(0);
		// A comic already in the cache is returned as is, without reading the rest of the row.
		if (comics.get(comicID) != null) {
			tmp = comics.get(comicID);
		}
		else {
			tmp = new AFDBComic();
			tmp.setId(String.valueOf(c.getInt(0)));
			tmp.setCollectionTrack(c.getInt(1));
			tmp.setComicTrack(c.getInt(2));
			tmp.setNbrPages(c.getInt(3));
			tmp.setRating(c.getInt(6));
			tmp.setSummary(c.getString(7));
			tmp.setTitle(c.getString(8));
			// The database can hold the text "null" as well as SQL NULL, so both are treated as
			// missing and the date falls back to the epoch string.
			if (c.getString(9) != null && !c.getString(9).equals("null") ) {
				tmp.setLastUpdateDate(c.getString(9));
			}
			else {
				tmp.setLastUpdateDate("1970-01-01 00:00:00");
			}
			tmp.setAnimeAveID(c.getString(10));
			tmp.setCollection(c.getString(11));
			tmp.setFollowComicID(c.getString(12));
			tmp.setPreviousComicID(c.getString(13));
			if (c.getString(14) != null && !c.getString(14).equals("null") ) {
				tmp.setLanguageID(c.getString(14));
			}

			tmp.setProductID(""+c.getInt(19));
			// The previousid column is a group_concat over comics whose followComicID points here;
			// a positive value read from it overrides the previousComicID column.
			if (c.getInt(22) > 0 ) {
				tmp.setPreviousComicID(""+c.getInt(22));
			}
			boolean isFreePrice = true;
			// A price of exactly 0 in the currency column marks the comic as free; any other
			// value, negative included, does not.
			if (c.getFloat(20) != 0.0f) {
				isFreePrice = false;
			}
			tmp.setLocalizedPrice(c.getFloat(20));
			tmp.setFreePrice(isFreePrice);
			tmp.setPointsAveComics(c.getString(21));

			tmp.setPublisherID(c.getString(15));
			tmp.setPublisherName(c.getString(16));
			tmp.zaveLength = c.getInt(17);

			tmp.setAnimeAvePreviewID(c.getString(18));

			tmp.setScreenAveID(c.getString(23));
			tmp.setIPadAveID(c.getString(24));

			String copyright = c.getString(25);
			if (copyright==null||copyright.equals("null")) {
				copyright ="";
			}
			tmp.setCopyright(copyright);

			tmp.setBeginDatePublishing(c.getLong(26));
			tmp.setEndDatePublishing(c.getLong(27));
			tmp.setSkuAndroid(c.getString(28));
			tmp.setScreenAvePreviewID(c.getString(29));

			// Coming soon unless the begin date is set and already reached. With now = 1000: begin
			// 0 gives coming soon, begin 900 gives available, begin 1200 gives coming soon.
			if (tmp.getBeginDatePublishing()!=0 && tmp.getBeginDatePublishing()<=currentDate) {
				tmp.setCommingSoon(false);
			} else {
				tmp.setCommingSoon(true);
			}
		}
		return tmp;
	}

	/**
	 * Builds the lightweight model from the nine columns shared by the list queries. A comic
	 * already in the cache comes back as that full object; newly built light objects are not
	 * cached.
	 */
	private AFDBComicLight buildLightComicWithCursor(Cursor c, long currentDate) {
		AFDBComicLight tempComicLight;
		// 0._id , 1.title, 2.publisherName, 3.nbPages, 4.rating, 5.price, 6.pointsAveComics, 7.beginDatePublishing , 8.endDatePublishing
		if (comics.get(String.valueOf(c.getInt(0))) != null) {
			// Returning an AFDBComic where an AFDBComicLight is expected compiles only because
			// AFDBComic is a subtype of AFDBComicLight.
			tempComicLight = comics.get(String.valueOf(c.getInt(0)));
		}
		else {
			tempComicLight = new AFDBComicLight();
			tempComicLight.setId(String.valueOf(c.getInt(0)));
			tempComicLight.setTitle(c.getString(1));
			tempComicLight.setPublisherName(c.getString(2));
			tempComicLight.setNbrPages(c.getInt(3));
			tempComicLight.setRating(c.getInt(4));
			boolean isFreePrice = true;
			if (c.getFloat(5) != 0.0f) {
				isFreePrice = false;
			}
			tempComicLight.setLocalizedPrice(c.getFloat(5));
			tempComicLight.setFreePrice(isFreePrice);
			tempComicLight.setPointsAveComics(c.getString(6));
			tempComicLight.setBeginDatePublishing(c.getLong(7));
			tempComicLight.setEndDatePublishing(c.getLong(8));

			// Same coming-soon rule as buildComicWithCursor, so light and full models agree for
			// the same dates.
			if (tempComicLight.getBeginDatePublishing()!=0 && tempComicLight.getBeginDatePublishing()<=currentDate) {
				tempComicLight.setCommingSoon(false);
			} else {
				tempComicLight.setCommingSoon(true);
			}
		}
		return tempComicLight;
	}

	/**
	 * Reads a "SELECT p.*" row by position, so it depends on the product table's column order: ID,
	 * publish and unpublish dates, update date, percent, five prices, published flag and age
	 * rating.
	 */
	private AFDBProduct buildProductWitchCursor(Cursor cProduct) {
		AFDBProduct tempProduct = new AFDBProduct(cProduct.getString(0));
		tempProduct.setPublisedDate(cProduct.getString(1));
		tempProduct.setUnpublishedDate(cProduct.getString(2));
		tempProduct.setLastUpdateDate(cProduct.getString(3));
		tempProduct.setPercent(cProduct.getFloat(4));
		tempProduct.setPriceE(cProduct.getFloat(5));
		tempProduct.setPriceG(cProduct.getFloat(6));
		tempProduct.setPriceJ(cProduct.getFloat(7));
		tempProduct.setPricePt(cProduct.getFloat(8));
		tempProduct.setPriceU(cProduct.getFloat(9));
		// The published flag is stored as text, and only "true", in any letter case, counts as
		// published.
		tempProduct.setPublish(cProduct.getString(10).equalsIgnoreCase("true"));
		tempProduct.setAgeRating(cProduct.getInt(11));

		return tempProduct;
	}

	/**
	 * Loads every language row into the static map by ID. Rows already present are replaced, but
	 * rows gone from the table stay in the map.
	 */
	public void buildLanguages() {

		String request = "SELECT * FROM language";

		synchronized (DBmanager) {
			DBmanager.open();
			Cursor cLanguage = DBmanager.query(request);
			if (cLanguage.moveToFirst()) {
				while (cLanguage.isAfterLast() ==false) {
					AFDBLanguage tmpLanguage = new AFDBLanguage();
					tmpLanguage.setLanguageID(cLanguage.getString(0));
					tmpLanguage.setName(cLanguage.getString(1));
					tmpLanguage.setCode(cLanguage.getString(2));
					tmpLanguage.setIconUrl(cLanguage.getString(3));
					// Columns are read by position: ID, name, code and icon URL.
					languages.put(tmpLanguage.getLanguageID(), tmpLanguage);

					cLanguage.moveToNext();
				}
			}
			cLanguage.close();
			DBmanager.close();
		}
	}
	/******** BUILDERS END ********/

	/******** GETTERS FROM DB START ********/
	public AFDBComic getComicForID(String id) {

		// Returns null for a null or empty ID, and also when no comic row matches, since nothing
		// is cached in that case.
		long currentDate = new Date().getTime();

		if (id != null && !id.equals("")) {

			// Only a cache miss queries the database. A cached comic keeps the price column chosen
			// when it was first loaded, even if the account currency changes later.
			if (comics.get(id) == null) {
				synchronized (DBmanager) {
					DBmanager.open();
					String request = "SELECT  c._id , c.collectionTrack, c.comicTrack, c.nbPages, c.pagesPreviewsID, c.publicationDate, "+
							"c.rating, c.summary, c.title, c.updateDate, a._id, c.collectionID, c.followComicID, c.previousComicID,"+
							" c.languageId, c.publisherID,  p.name, a.zaveLength, a.previewID , prod._id, prod."+getPriceFieldName()+
							" , prod.pricePt, (select group_concat(previous._id) from  comic previous where c._id = previous.followComicID) "+
							"as previousid , a.screenAveID , a.ipadAveID, c.copyright, prod.beginDate, prod.endDate, prod.skuAndroid, a.previewScreenID "+
							"FROM comic c LEFT JOIN publisher p ON (c.publisherID = p._id) LEFT JOIN ave a ON (c._id = a.comicID) "+
							"LEFT JOIN comicProductRel r ON (c._id = r.comicID) "+
							"LEFT JOIN product prod ON (r.productID = prod._id)"+
							" WHERE c._id="+DatabaseUtils.sqlEscapeString(id);

					Cursor c = DBmanager.query(request);

					// Only the first row is used; a comic tied to several products or aves keeps
					// the values from whichever row SQLite returns first.
					if (c.moveToFirst()) {
						comics.put(id, buildComicWithCursor(c, currentDate));
					}
					c.close();
					DBmanager.close();
				}
			}
			// Read back from the cache, so a lookup that found no row yields null and queries
			// again on the next call.
			return comics.get(id);
		}
		return null;
	}

	/**
	 * Reads only the in-memory map; it sees nothing until buildLanguages has filled the map, which
	 * the constructor does.
	 */
	public AFDBLanguage getLanguageForID(String id) {

		return languages.get(id);

	}

	/**
	 * Caches products by ID on first load; unknown IDs are not cached and query again each time.
	 */
	public AFDBProduct getProductForID(String productID) {

		if ( products.get(productID) == null) {
			synchronized (DBmanager) {

				DBmanager.open();

				Cursor c = DBmanager.query("SELECT p.* FROM product p WHERE p._id="+DatabaseUtils.sqlEscapeString(String.valueOf(productID)));
				if (c.moveToFirst()) {
					products.put(productID, buildProductWitchCursor(c));
				}
				c.close();
				DBmanager.close();
			}
		}
		return products.get(productID);
	}
	/******** GETTER END ********/
	
	public void updateSummaryForComic(String comicSummary, String updateDate, String comicID) {
		// Summary, date and ID are each quoted with sqlEscapeString, so quotes in the summary text
		// stay inside the literal.
		String comicSummaryEscaped = DatabaseUtils.sqlEscapeString(comicSummary);
		synchronized (DBmanager) {
			DBmanager.open();
			DBmanager.exec("UPDATE comic SET summary="+comicSummaryEscaped+", updateDate="+DatabaseUtils.sqlEscapeString(String.valueOf(updateDate))+" WHERE _id="+DatabaseUtils.sqlEscapeString(String.valueOf(comicID))+";");
			DBmanager.close();
		}
	}
	
	/**
	 * For each liked product, the existing pair row is deleted and then inserted again, so calling
	 * this twice leaves one row per pair; an empty list opens and closes the adapter without any
	 * change.
	 */
	public void updateLikeProductForProduct(List<String> likeProductsID, String productID) {
		synchronized (DBmanager) {
			DBmanager.open();
			String productIDValue = DatabaseUtils.sqlEscapeString(String.valueOf(productID));
			for (String likeProductID : likeProductsID) {
				String likeProductIDValue = DatabaseUtils.sqlEscapeString(String.valueOf(likeProductID));
				// The delete must run before the insert; the reverse order would remove the row
				// just added.
				DBmanager.exec("DELETE FROM likeProductRel WHERE likeProductID="+likeProductIDValue+" AND productID="+productIDValue+";");
				DBmanager.exec("INSERT INTO likeProductRel (productID, likeProductID) values("+productIDValue+", "+likeProductIDValue+");");
			}
			DBmanager.close();
		}
	}
}
