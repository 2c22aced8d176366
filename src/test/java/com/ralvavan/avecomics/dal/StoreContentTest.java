/*
 * Checks that store data from the server reaches the app. A catalogue update through the base
 * class fills the local database, and the banner manager loads banners per language, hands them to
 * its delegate and saves them to storage. The base class clears the singletons before each test,
 * so nothing carries over from an earlier one.
 */
package com.ralvavan.avecomics.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBComic;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.pub.PubDataManager;
import com.ralvavan.avecomics.dal.webservices.AFXMLPubsHandler;
import com.ralvavan.avecomics.dal.webservices.model.AFPub;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

/** The store's catalogue and banners, from the server into the app. */
public class StoreContentTest extends StoreTestCase {

	@Test
	public void catalogueUpdateFillsTheLocalDatabase() {
		AFStoreDataManager dm = updateCatalogue();

		// a first catalogue brings its languages at once, without a restart
		assertEquals("en", dm.getLanguageForID("0").getCode());
		// Language IDs are the server's keys: "0" maps to English and "1" to French in this data.
		assertEquals("fr", dm.getLanguageForID("1").getCode());

		// the store lists the published comics of the user's language (English here)
		Set<String> listed = new TreeSet<>();
		// Collecting into a TreeSet sorts the IDs, so the string comparison below holds whatever
		// order the query returns them in.
		for (AFDBComicLight c : dm.getAllComics(null, null, -1, null, false))
			listed.add(c.getComicID());
		assertEquals("[101, 102, 104, 105]", listed.toString());

		// The full comic record is read by ID; it carries the product ID and the two AVE IDs
		// checked below.
		AFDBComic comic = dm.getComicForID("101");
		assertEquals("Star Harbour 1: Landfall", comic.getTitle());
		assertEquals("201", comic.getProductID());
		assertEquals("311", comic.getScreenAveID());
		assertEquals("301", comic.getAnimeAveID());
	}

	@Test
	public void bannersAreLoadedByLanguageAndKept() throws Exception {
		final PubDataManager pubs = new PubDataManager(activity);
		// Loading is asynchronous: the delegate receives the parsed handler, so the test keeps it
		// in an AtomicReference and runs the main looper until it arrives.
		final AtomicReference<AFXMLPubsHandler> loaded = new AtomicReference<>();
		// The banner version is set before the update asks the server; the HD Android one is used
		// here.
		pubs.setPubVersion(PubDataManager.getPubHDAndroidVersion());
		pubs.setDelegate(new PubDataManager.PubHost() {
			public void onPubLoaded(AFXMLPubsHandler result) {
				loaded.set(result);
			}
		});
		pubs.updateFromWeb(activity);
		idleUntil(() -> loaded.get() != null);

		// getPubs maps a language code to that language's banners, in the order the handler kept
		// them.
		Hashtable<String, ArrayList<AFPub>> banners = loaded.get().getPubs();
		assertEquals(3, banners.get("en").size());
		assertEquals("201", banners.get("en").get(0).getProduct_id());
		assertNotNull(banners.get("en").get(0).getAdresse());
		assertEquals("203", banners.get("fr").get(0).getProduct_id());

		// Loading through a fresh manager shows the banners come back from storage; Hashtable
		// equality compares each language's list element by element.
		pubs.save(banners);
		assertEquals(banners, new PubDataManager(activity).load());
	}
}
