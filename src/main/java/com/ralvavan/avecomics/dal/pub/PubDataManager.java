/*
 * Manages advertisement ("pub") entries. They are fetched from a web service on an AsyncTask, and
 * the parsed handler is passed to a PubHost delegate on the UI thread. Entries are also persisted
 * in a private SharedPreferences file under the sequential keys pub0, pub1, and so on, each
 * holding an AFPub's string form. load regroups the stored entries by language ID, and save
 * flattens a language-keyed table back into that sequence. Call setPubVersion and setDelegate
 * before updateFromWeb, because the task reads pubVersion and then calls the delegate.
 */
package com.ralvavan.avecomics.dal.pub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.web.AFPHPAdapter;
import com.ralvavan.avecomics.dal.webservices.AFWSResponseRalvavan;
import com.ralvavan.avecomics.dal.webservices.AFXMLPubsHandler;
import com.ralvavan.avecomics.dal.webservices.model.AFPub;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class PubDataManager
{
	static private String PUB_ANDROID_AVEEROTIX = "_android_X";
	static private String PUB_HD_AVEEROTIX = "_android_HD_X";

	static private String PUB_ANDROID = "_android";
	static private String PUB_HD = "_android_HD";

	/**
	 * Read on the background thread as the name_pub parameter; it stays null if setPubVersion was
	 * never called.
	 */
	String pubVersion;

	private SharedPreferences _mPubPrefs;

	private PubHost delegate;

	/**
	 * Returns "_android_HD_X" for the AveErotix release type and "_android_HD" for every other
	 * type.
	 */
	static public String getPubHDAndroidVersion()
	{
		String pubHDAndroid = PUB_HD;
		if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix)
		{
			pubHDAndroid = PUB_HD_AVEEROTIX;
		}
		return pubHDAndroid;
	}

	public interface PubHost
	{
		public void onPubLoaded(AFXMLPubsHandler result);
	}

	/**
	 * doInBackground does the network request off the UI thread, and onPostExecute runs on the UI
	 * thread.
	 */
	public class RefreshWebPubThread extends AsyncTask<Void, Void, AFXMLPubsHandler>
	{
		@Override
		protected AFXMLPubsHandler doInBackground(Void... params)
		{
			AFXMLPubsHandler handler = null;
			Dictionary<String, String> postDict = new Hashtable<String, String>();
			postDict.put("pattern", "get_featured_with_all_language");
			postDict.put("name_pub", PubDataManager.this.pubVersion);

			AFPHPAdapter phpConect = new AFPHPAdapter("http://service.vendor.example/androidFriend.php", false, "POST", postDict);
			Log.i("", "http://service.vendor.example/androidFriend.php?pattern=get_featured_with_all_language&name_pub=" + PubDataManager.this.pubVersion);
			// handler stays null when the connection is not ready or the response message lacks
			// "OK", so the delegate then receives null.
			if (phpConect.isReady())
			{
				if (phpConect.getResponseMessage().contains("OK"))
				{
					AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();

					Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());

					handler = responseRalvavan.fetchDataPubs(tabResponse);
				}
			}
			return handler;
		}

		@Override
		protected void onPostExecute(AFXMLPubsHandler result)
		{
			// A delegate must have been set, or this call throws NullPointerException.
			PubDataManager.this.delegate.onPubLoaded(result);
		}
	}

	public PubDataManager(Context c)
	{
		_mPubPrefs = c.getSharedPreferences("AveComicsAdvertisementData", Context.MODE_PRIVATE);
	}

	public Hashtable<String, ArrayList<AFPub>> load()
	{
		Hashtable<String, ArrayList<AFPub>> result = new Hashtable<String, ArrayList<AFPub>>();
		ArrayList<String> languageIDs = new ArrayList<String>();
		ArrayList<AFPub> allPubs = new ArrayList<AFPub>();
		int i = 0;
		// Reading stops at the first absent or empty key, so stored keys must be contiguous from
		// pub0; a missing pub2 hides pub3 and everything after it.
		String pubStringRepresentation = _mPubPrefs.getString("pub" + i, "");

		while (!pubStringRepresentation.equals(""))
		{
			AFPub newPub = new AFPub(pubStringRepresentation);
			allPubs.add(newPub);
			if (!languageIDs.contains(newPub.getLanguageID()))
				languageIDs.add(newPub.getLanguageID());
			i++;
			pubStringRepresentation = _mPubPrefs.getString("pub" + i, "");
		}

		// Within each language the stored order is kept. For example, pubs stored with languages
		// es, en, es give {es: [pub0, pub2], en: [pub1]}; the Hashtable itself keeps no key order.
		for (int j = 0; j < languageIDs.size(); j++)
		{
			ArrayList<AFPub> currentLanguagePubs = new ArrayList<AFPub>();
			for (int k = 0; k < allPubs.size(); k++)
			{
				if (allPubs.get(k).getLanguageID().equals(languageIDs.get(j)))
				{
					currentLanguagePubs.add(allPubs.get(k));
				}
			}
			result.put(languageIDs.get(j), currentLanguagePubs);
		}

		return result;
	}

	public void save(Hashtable<String, ArrayList<AFPub>> pubDataToSave)
	{
		if (pubDataToSave != null)
		{
			// Iterates over a new Hashtable built from the argument, so changes to the caller's
			// table during the loop do not affect which keys are visited.
			Hashtable<String, ArrayList<AFPub>> toSaveMap = new Hashtable<String, ArrayList<AFPub>>(pubDataToSave);

			SharedPreferences.Editor prefEdit = _mPubPrefs.edit();

			int id = 0;
			ArrayList<AFPub> toSave;
			for (Enumeration<String> e = toSaveMap.keys(); e.hasMoreElements();)
			{
				String k = e.nextElement();
				toSave = toSaveMap.get(k);

				// Null entries are skipped without using up an id, which keeps the keys contiguous
				// as load requires.
				for (int i = 0; i < toSave.size(); i++)
				{
					if (toSave.get(i) != null)
					{
						prefEdit.putString("pub" + id, toSave.get(i).toString());
						id++;
					}
				}
			}
			// Removes keys left over from a longer earlier save. For example, 5 stored before and
			// 3 now removes pub3 and pub4. contains reads the stored state, which still holds the
			// old keys before commit.
			for (int stale = id; _mPubPrefs.contains("pub" + stale); stale++)
			{
				prefEdit.remove("pub" + stale);
			}
			// commit writes synchronously on the calling thread.
			prefEdit.commit();
		}
	}

	public void updateFromWeb(Context c)
	{
		// Each call starts a new task; AsyncTask allows execute only once per instance.
		RefreshWebPubThread updateThread = new RefreshWebPubThread();
		updateThread.execute();
	}

	public void setPubVersion(String currentPubsVersion)
	{
		this.pubVersion = currentPubsVersion;
	}

	public void setDelegate(PubHost pubView)
	{
		this.delegate = pubView;
	}
}
