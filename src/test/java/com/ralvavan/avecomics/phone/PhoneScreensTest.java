/*
 * Drives the phone build's points screen and settings screen along the launcher path that
 * PhoneTestCase sets up. Each test starts the app with start(), then moves between screens with
 * tab() and follow(), which take the next started intent and build that activity. The points test
 * signs in first, so the shop link carries the live session's token. The settings tests change a
 * value through the screen's own list or dialog and settle the looper. They then check the result
 * on another tab, or after the list is redrawn.
 */
package com.ralvavan.avecomics.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
		// Tab 0 of the bottom menu leads to the library list, which is where signInOnScreen opens
		// the account dialog.
		AFProductsActivity library = tab(start(), 0, AFProductsActivity.class);
		signInOnScreen(library, READER, READER_PASSWORD);
		click(root(library), "Pts");
		AFAvePointsActivity points = follow(library, AFAvePointsActivity.class);
		assertShows(points, "[You currently own 500 points.]", "[Google Play]", "[1000 points\nNo bonus]");

		root(points).findViewWithTag("ActionBuyPtsFromAveComics").performClick(); // credit card or PayPal
		Intent shop = shadowOf(points).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// The assertion message is the whole link, so a failing run shows which token was sent.
		assertTrue(shop.getDataString(), shop.getDataString().contains("token=" + sessionId()));
	}

	@Test
	public void currencyChosenInTheSettingsPricesTheProducts() throws Exception {
		AFBaseActivity featured = start();
		AFPreferencesActivity settings = tab(featured, 4, AFPreferencesActivity.class);
		assertShows(settings, "[Languages]", "[Storage space]", "[Reading speed]");
		tapRow(settings, "Currency");
		ListView currencies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// performItemClick needs the row's view, its position and an id; here the position is
		// passed as the id as well.
		currencies.performItemClick(currencies.getChildAt(2), 2, 2); // GBP
		settle(2);

		AFProductsActivity products = tab(settings, 1, AFProductsActivity.class);
		tapRow(products, "Star Harbour 2: Tides of Iron");
		AFProductActivity sheet = follow(products, AFProductActivity.class);
		assertTrue(texts(root(sheet)), texts(root(sheet)).contains("1.79"));
	}

	@Test
	public void aTickedSettingStaysTickedWhenTheListIsRedrawn() throws Exception {
		AFPreferencesActivity settings = tab(start(), 4, AFPreferencesActivity.class);
		ListView list = find(root(settings), ListView.class).get(0);
		// Selecting the last position scrolls the settings row into view; checkBoxOf only searches
		// rows that are laid out as children.
		list.setSelection(list.getAdapter().getCount() - 1);
		settle(2);
		CheckBox swap = checkBoxOf(list, "Switch to animation");
		// The expected state is the opposite of the current one, so the test holds whichever way
		// the setting started.
		boolean ticked = !swap.isChecked();
		swap.performClick();
		settle(2);

		((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // as when the list is scrolled or refreshed
		settle(2);
		assertEquals(ticked, checkBoxOf(list, "Switch to animation").isChecked());
		// The activity's own value must agree with the redrawn box, not only the view.
		assertEquals(ticked, settings.isSwapEnable());
	}

	private static CheckBox checkBoxOf(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains("[" + title + "]")) {
				return find(row, CheckBox.class).get(0);
			}
		}
		// assertNotNull on null always fails, here with the visible rows' texts in the message, so
		// the return after it is never reached.
		assertNotNull("no row \"" + title + "\" in " + texts(list), null);
		return null;
	}
}
