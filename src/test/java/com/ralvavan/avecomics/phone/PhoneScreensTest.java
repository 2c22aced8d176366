package com.ralvavan.avecomics.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.ralvavan.avecomics.phone.activities.AFAvePointsActivity;
import com.ralvavan.avecomics.phone.activities.AFPreferencesActivity;
import com.ralvavan.avecomics.phone.store.product.AFProductActivity;
import com.ralvavan.avecomics.phone.store.products.AFProductsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The phone's own screens beside the store: the AVE points screen and the settings. */
public class PhoneScreensTest extends PhoneTestCase {

	@Test
	public void pointsScreenShowsTheCreditsAndOpensThePointsShop() throws Exception {
		AFProductsActivity library = tab(start(), 0, AFProductsActivity.class);
		signInOnScreen(library, READER, READER_PASSWORD);
		click(root(library), "Pts");
		AFAvePointsActivity points = follow(library, AFAvePointsActivity.class);
		assertShows(points, "[You currently own 500 points.]", "[Google Play]", "[1000 points\nNo bonus]");

		root(points).findViewWithTag("ActionBuyPtsFromAveComics").performClick(); // credit card or PayPal
		Intent shop = shadowOf(points).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertTrue(shop.getDataString(), shop.getDataString().contains("token=" + sessionId()));
	}

	@Test
	public void currencyChosenInTheSettingsPricesTheProducts() throws Exception {
		AFBaseActivity featured = start();
		AFPreferencesActivity settings = tab(featured, 4, AFPreferencesActivity.class);
		assertShows(settings, "[Languages]", "[Storage space]", "[Reading speed]");
		tapRow(settings, "Currency");
		ListView currencies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		currencies.performItemClick(currencies.getChildAt(2), 2, 2); // GBP
		settle(2);

		AFProductsActivity products = tab(settings, 1, AFProductsActivity.class);
		tapRow(products, "Star Harbour 2: Tides of Iron");
		AFProductActivity sheet = follow(products, AFProductActivity.class);
		assertTrue(texts(root(sheet)), texts(root(sheet)).contains("1.79"));
	}
}
