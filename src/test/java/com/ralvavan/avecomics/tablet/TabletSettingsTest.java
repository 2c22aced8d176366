/*
 * Drives the settings screen from a signed-in tablet home screen and checks what it changes back
 * on that screen. It opens the screen through the home menu, taps rows of its list and of the
 * dialogs the rows open, then closes it with a touch outside. signedInHome and settings prepare
 * the two screens, and close ends the settings screen and lets the home screen catch up. close
 * works on the controller that follow stored when settings opened the screen, so it must come
 * after that call and before any other follow.
 */
package com.ralvavan.avecomics.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.activities.PreferencesActivity;
import com.ralvavan.avecomics.tablet.store.product.AFProductActivity;
import com.ralvavan.glLibrary.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from the home screen's menu. */
public class TabletSettingsTest extends TabletTestCase {

	@Test
	public void chosenCurrencyPricesTheComics() throws Exception {
		AveComicsTabletActivity home = signedInHome();
		PreferencesActivity settings = settings(home);
		ListView rows = find(root(settings), ListView.class).get(0);
		assertTrue(texts(rows), texts(rows).contains(READER));
		// The row opens a dialog, and getLatestDialog picks it up because it is the most recent
		// dialog shown.
		tap(rows, 4); // currency
		AlertDialog currencies = (AlertDialog) ShadowDialog.getLatestDialog();
		tap(currencies.getListView(), 2); // GBP
		close(settings);
		// The choice is checked in the stored account, read with the settings activity as context,
		// once close has ended that screen and let the work settle.
		assertEquals(AFUserAccount.AFCurrency.GBP, AFAccountManager.getInstance().loadUserAccount(settings).getCurrency());

		tap(find(root(home), GridView.class).get(0), 0); // Star Harbour 2
		AFProductActivity product = follow(home, AFProductActivity.class);
		// The first cell of the grid opens a product screen whose texts must hold the price in the
		// chosen currency, "1.79".
		assertTrue(texts(root(product)), texts(root(product)).contains("1.79"));
	}

	@Test
	public void disconnectingLeavesTheLibraryToSignIn() throws Exception {
		AveComicsTabletActivity home = signedInHome();
		PreferencesActivity settings = settings(home);
		tap(find(root(settings), ListView.class).get(0), 1); // current account
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(5);
		assertFalse(AFAccountManager.isLogged());
		close(settings);
		// Selecting the first tab again makes the home screen show its library in the signed-out
		// state, which must offer "[Sign in]".
		home.getActionBar().selectTab(home.getActionBar().getTabAt(0));
		settle(20);
		assertTrue(texts(root(home)), texts(root(home)).contains("[Sign in]"));
	}

	private AveComicsTabletActivity signedInHome() throws Exception {
		signedInBefore(READER, READER_PASSWORD);
		return startHome();
	}

	private PreferencesActivity settings(AveComicsTabletActivity home) throws Exception {
		shadowOf(home).clickMenuItem(R.id.tablet_setting_menu_item);
		return follow(home, PreferencesActivity.class);
	}

	/** A tap outside the settings box closes them; the home screen gets their answer. */
	private void close(PreferencesActivity settings) throws Exception {
		// An ACTION_UP touch at (5, 5) with both times 0; afterwards the activity must be
		// finishing.
		settings.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(settings.isFinishing());
		// followed is the settings controller stored by follow. Running it through pause, stop and
		// destroy lets the result reach the home screen, and settle(10) runs what that queues.
		followed.pause().stop().destroy();
		settle(10);
	}
}
