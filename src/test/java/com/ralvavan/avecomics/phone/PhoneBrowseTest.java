/*
 * Walks the phone store screens: the featured list at start, the top list and library tabs, the
 * category tree, the search field, the language dialog and the banner. Each test reaches a screen
 * by tab index or by tapping a row, follows the activity that was started, and asserts on the
 * bracketed texts and the row backgrounds shown.
 */
package com.ralvavan.avecomics.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvavan.avecomics.component.pub.PubView;
import com.ralvavan.avecomics.phone.store.categories.AFCategoriesActivity;
import com.ralvavan.avecomics.phone.store.product.AFProductActivity;
import com.ralvavan.avecomics.phone.store.products.AFProductListItem;
import com.ralvavan.avecomics.phone.store.products.AFProductsActivity;
import com.ralvavan.glLibrary.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing the store on a phone: the tabs, the categories, the search, the language filter and the banner. */
public class PhoneBrowseTest extends PhoneTestCase {

	@Test
	public void startShowsTheFeaturedNewReleases() throws Exception {
		// Tabs are reached from this first screen by index in the other tests.
		AFBaseActivity featured = start();

		assertShows(featured, "Star Harbour 2: Tides of Iron", "Star Harbour 1: Landfall", "Sierra Shorts: Free Sampler");
		assertFalse("not a new release", texts(root(featured)).contains("Dust Road"));
		// Three rows get the top, middle and bottom cell backgrounds in that order, so each
		// position has its own image.
		assertEquals(Arrays.asList(R.drawable.avecomics_phone_productcell_top_v2, R.drawable.avecomics_phone_productcell_middle_v2,
				R.drawable.avecomics_phone_productcell_bottom_v2), backgrounds(featured));
	}

	/** The backgrounds of the product rows shown, top to bottom. */
	private static List<Integer> backgrounds(AFBaseActivity screen) {
		// Rows come top to bottom, as collect walks the view tree depth first and skips views that
		// are not shown.
		List<Integer> out = new ArrayList<>();
		for (AFProductListItem row : find(root(screen), AFProductListItem.class)) {
			// getCreatedFromResId gives the drawable resource Robolectric recorded for the
			// background.
			out.add(shadowOf(row.getBackground()).getCreatedFromResId());
		}
		return out;
	}

	@Test
	public void top20AndTheLibraryOfTheSignedInReader() throws Exception {
		AFBaseActivity featured = start();
		// Tab 2 is the top list, whose cells read as [rank][title].
		AFProductsActivity top = tab(featured, 2, AFProductsActivity.class);
		assertShows(top, "[1][Star Harbour 1: Landfall]", "[2][Star Harbour 2: Tides of Iron]", "[3][Dust Road]");
		click(root(top), "Star Harbour 2: Tides of Iron"); // the first row's second column
		assertShows(follow(top, AFProductActivity.class), "[Star Harbour 2: Tides of Iron]");

		AFProductsActivity library = tab(featured, 0, AFProductsActivity.class);
		// Signed out, the library shows a prompt instead of comics.
		assertShows(library, "Sign in to see your library.");
		signInOnScreen(library, READER, READER_PASSWORD);
		// After sign-in the header shows name and points, and the list holds the reader's comics,
		// off-sale 106 included, but not volume 2.
		assertShows(library, "[Reader][500][Pts]", "Star Harbour 1: Landfall", "The Old Lighthouse");
		assertFalse(texts(root(library)).contains("Tides of Iron"));
	}

	@Test
	public void storeCategoriesLeadToAProductList() throws Exception {
		// Tab 3 is the store's category list.
		AFCategoriesActivity store = tab(start(), 3, AFCategoriesActivity.class);
		assertShows(store, "[Title]", "[Artist]", "[Publisher]", "[Coming soon]", "[Languages]");

		// Publisher opens a second category list, and a publisher's row opens its products.
		tapRow(store, "Publisher");
		AFCategoriesActivity publishers = follow(store, AFCategoriesActivity.class);
		tapRow(publishers, "Northwind Press");
		AFProductsActivity products = follow(publishers, AFProductsActivity.class);

		assertShows(products, "Star Harbour 1: Landfall", "Star Harbour 2: Tides of Iron");
		assertFalse(texts(root(products)).contains("Sierra"));

		// Back on the first screen, a category with a single product gets the lone cell
		// background.
		tapRow(store, "Coming soon");
		assertEquals(Arrays.asList(R.drawable.avecomics_phone_productcell_alone), backgrounds(follow(store, AFProductsActivity.class)));
	}

	@Test
	public void searchFromTheStoreFindsTheTitles() throws Exception {
		AFCategoriesActivity store = tab(start(), 3, AFCategoriesActivity.class);
		// The search field is the first visible EditText on the store screen.
		EditText field = find(root(store), EditText.class).get(0);
		// Lower-case text still finds "Star Harbour", so the search ignores case.
		field.setText("harbour");
		((ViewGroup) field.getParent()).getChildAt(1).performClick(); // the loupe
		AFProductsActivity found = follow(store, AFProductsActivity.class);

		assertShows(found, "Star Harbour 1: Landfall", "Star Harbour 2: Tides of Iron");
		assertFalse(texts(root(found)).contains("Sierra"));
	}

	@Test
	public void addingALanguageShowsItsComics() throws Exception {
		AFCategoriesActivity store = tab(start(), 3, AFCategoriesActivity.class);
		// The title list is opened first to show the French comic absent while only the default
		// language is chosen.
		tapRow(store, "Title");
		assertFalse(texts(root(follow(store, AFProductsActivity.class))).contains("Les Marées"));

		tapRow(store, "Languages");
		// Languages opens a list dialog; the row labelled Français is clicked by position, as a
		// tap would.
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < choices.getChildCount(); i++) {
			if (texts(choices.getChildAt(i)).contains("[Français]")) {
				choices.performItemClick(choices.getChildAt(i), i, i);
			}
		}
		// The choice is confirmed with OK, then the title list is opened again from the same store
		// screen.
		click(dialog(), "OK");
		tapRow(store, "Title");

		// Both languages are now listed: the French title beside an English one.
		assertShows(follow(store, AFProductsActivity.class), "Les Marées, tome 1 : L'Écume", "Star Harbour 1: Landfall");
	}

	@Test
	public void bannerShowsTheFeaturedProductsAndOpensOne() throws Exception {
		AFBaseActivity featured = start();
		PubView.PubAsyncImageView landfall = null;
		// Banner images carry their product ID as tag, so the one for 201 is found by it.
		for (PubView.PubAsyncImageView pub : find(root(featured), PubView.PubAsyncImageView.class)) {
			if ("201".equals(pub.getTag())) {
				landfall = pub;
			}
		}
		assertTrue("banner of product 201", landfall != null);
		landfall.performClick();
		// The tap's work reaches the main thread only after settling, so the looper runs before
		// the sheet is followed.
		settle(5);

		assertShows(follow(featured, AFProductActivity.class), "Star Harbour 1: Landfall");
	}
}
