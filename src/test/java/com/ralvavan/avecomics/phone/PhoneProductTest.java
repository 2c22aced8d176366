/*
 * Covers the product sheet on a phone: its texts, the next-volume link, buying with points or
 * Google Play, preview and full downloads into the two players, archiving, deleting and rating.
 * Sheets open from the featured list, or from the library after a sign-in when the comic must be
 * owned. Actions are found by their view tags and list dialogs are answered by position. Downloads
 * run by building the service whose start the sheet requested, since Robolectric only records a
 * started service.
 */
package com.ralvavan.avecomics.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.web.AFDownloadingService;
import com.ralvavan.avecomics.phone.activities.AFAvePointsActivity;
import com.ralvavan.avecomics.phone.store.product.AFProductActivity;
import com.ralvavan.avecomics.phone.store.products.AFProductsActivity;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product sheet on a phone and its actions: buying, previews and the players, archive, rating. */
public class PhoneProductTest extends PhoneTestCase {

	/** Opens the product sheet from the featured list. */
	private AFProductActivity product(AFBaseActivity featured, String title) throws Exception {
		tapRow(featured, title);
		return follow(featured, AFProductActivity.class);
	}

	/** Signs the reader in from the library and opens one of the reader's comics. */
	private AFProductActivity owned(String title) throws Exception {
		// Opening from the signed-in library gives the owner's sheet, with the ActionDownload and
		// actions popup used below.
		AFProductsActivity library = tab(start(), 0, AFProductsActivity.class);
		signInOnScreen(library, READER, READER_PASSWORD);
		tapRow(library, title);
		return follow(library, AFProductActivity.class);
	}

	/**
	 * Picks a row of the latest AlertDialog by position; what a position means depends on the
	 * dialog, for example 2 for AVE points when buying and 0 for screen by screen when
	 * downloading. Ten settle rounds let the work that follows finish.
	 */
	private static void choose(int item) throws InterruptedException {
		ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		modes.performItemClick(modes.getChildAt(item), item, item);
		settle(10);
	}

	/** Runs the download service that the sheet started (the system would), then waits for the button the download turns into. */
	private static View waitForTag(AFProductActivity sheet, String tag) throws InterruptedException {
		// The recorded intent must target the download service before it is run.
		Intent service = shadowOf(sheet).getNextStartedService();
		assertEquals(AFDownloadingService.class.getName(), service.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start ID 1, so one download runs.
		Robolectric.buildService(AFDownloadingService.class, service).create().startCommand(0, 1);
		// The new button exists only once the download ends; up to 100 polls of two settle rounds
		// each.
		for (int i = 0; i < 100 && root(sheet).findViewWithTag(tag) == null; i++) {
			settle(2);
		}
		View found = root(sheet).findViewWithTag(tag);
		assertNotNull(tag + " in " + texts(root(sheet)), found);
		return found;
	}

	@Test
	public void nextVolumeOpensItsSheetAndTheLastVolumeHasNone() throws Exception {
		AFProductActivity first = product(start(), "Star Harbour 1: Landfall");
		// On volume 1 the next-volume action opens volume 2; on volume 2, the last, it stays in
		// the layout but is INVISIBLE.
		root(first).findViewWithTag("ActionNextTome").performClick();
		AFProductActivity second = follow(first, AFProductActivity.class);
		assertShows(second, "[Star Harbour 2: Tides of Iron]");
		assertEquals(View.INVISIBLE, root(second).findViewWithTag("ActionNextTome").getVisibility());
	}

	@Test
	public void sheetShowsTheComic() throws Exception {
		AFProductActivity sheet = product(start(), "Star Harbour 2: Tides of Iron");

		// The label "24  pages" has two spaces and is matched as shown.
		assertShows(sheet, "[Star Harbour 2: Tides of Iron]", "[Ada Marlow, Tom Keel, Lina Ortiz]", "[English]", "[24  pages]",
				"[200 Pts]", "[Buy]", "[Preview]", "The harbour wakes up, and its first ship is already at the gates.",
				"[(c) 2024 Northwind Press]");
	}

	@Test
	public void buyingWithPointsOpensTheShopToConfirm() throws Exception {
		AFBaseActivity featured = start();
		AFProductActivity sheet = product(featured, "Star Harbour 2: Tides of Iron");
		signInOnScreen(sheet, READER, READER_PASSWORD);
		root(sheet).findViewWithTag("ActionBuy").performClick();
		settle(2);
		choose(2); // AVE points
		// The confirmation dialog appears only after the server answers, so the loop waits up to
		// 50 polls for "Confirm".
		for (int i = 0; i < 50 && !texts(dialog()).contains("Confirm"); i++) {
			settle(2);
		}
		click(dialog(), "OK");

		// Payment leaves the app: confirming starts an ACTION_VIEW intent whose URL names the
		// payment mode.
		Intent shop = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertTrue(shop.getDataString(), shop.getDataString().contains("paymentMode=AVECOMICS"));
	}

	@Test
	public void tooFewPointsLeadToThePointsScreen() throws Exception {
		AFProductsActivity library = tab(start(), 0, AFProductsActivity.class);
		// This account has too few points for the 200 the comic costs, so the same choice 2 leads
		// to the points screen instead of a confirmation.
		signInOnScreen(library, "fan@mail.example", "comics");
		// Tab 1 is the featured list, reached here from the library.
		AFBaseActivity featured = tab(library, 1, AFProductsActivity.class);
		AFProductActivity sheet = product(featured, "Star Harbour 2: Tides of Iron");
		root(sheet).findViewWithTag("ActionBuy").performClick();
		settle(2);
		choose(2); // buy AVE points
		follow(sheet, AFAvePointsActivity.class);
	}

	@Test
	public void googlePlayPurchaseStaysUnpaid() throws Exception {
		AFProductActivity sheet = product(start(), "Star Harbour 2: Tides of Iron");
		signInOnScreen(sheet, READER, READER_PASSWORD);
		root(sheet).findViewWithTag("ActionBuy").performClick();
		settle(2);
		// Choice 3 is Google Play in this dialog, as the assertion checks by label.
		assertTrue(texts(dialog()), texts(dialog()).contains("[Google Play]"));
		choose(3);
		// After 20 settle rounds the purchase is still not recorded for comic 102 and the buy
		// button is still there.
		settle(20);

		assertFalse(AFAccountManager.getInstance().getUserAccount().isComicPurchased("102"));
		assertNotNull(root(sheet).findViewWithTag("ActionBuy"));
	}

	@Test
	public void previewDownloadsWithANotificationAndOpensTheAnimatedPlayer() throws Exception {
		AFProductActivity sheet = product(start(), "Star Harbour 2: Tides of Iron");
		// The preview downloads without a sign-in, so the player later starts with no UserID.
		root(sheet).findViewWithTag("ActionDownloadPreview").performClick();
		View read = waitForTag(sheet, "ActionReadPreview");

		// the download's last notification opens this comic's sheet
		NotificationManager nm = (NotificationManager) sheet.getSystemService(Context.NOTIFICATION_SERVICE);
		// The last notification is the one the finished download posted; its content intent is
		// unwrapped to the saved Intent to check its target.
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertFalse("download notification", shown.isEmpty());
		Intent open = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
		assertEquals(AFProductActivity.class.getName(), open.getComponent().getClassName());
		// The InitWithItem extra must mention comic 102, whose preview was downloaded.
		assertTrue(open.getStringExtra("InitWithItem"), open.getStringExtra("InitWithItem").contains("102"));
		read.performClick();
		// peek leaves the intent in place so follow can still take it.
		Intent anime = shadowOf(sheet).peekNextStartedActivity();
		assertEquals(MainPlayerGL.class.getName(), anime.getComponent().getClassName());
		assertEquals(null, anime.getStringExtra("UserID"));
		MainPlayerGL player = follow(sheet, MainPlayerGL.class);
		assertFalse(player.isFinishing());
	}

	@Test
	public void ownedComicDownloadsAndOpensTheScreenPlayer() throws Exception {
		AFProductActivity sheet = owned("Star Harbour 1: Landfall");
		// Downloading an owned comic first asks which version to fetch.
		root(sheet).findViewWithTag("ActionDownload").performClick();
		settle(2);
		choose(0); // screen by screen
		// Reading asks again for a mode; 0 opens the screen player with the reader's e-mail as
		// UserID.
		waitForTag(sheet, "ActionRead").performClick();
		settle(2);
		choose(0);
		assertEquals(READER, shadowOf(sheet).peekNextStartedActivity().getStringExtra("UserID"));
		PlayerScreenActivity player = follow(sheet, PlayerScreenActivity.class);
		assertFalse(player.isFinishing()); // the comic is read, not refused
	}

	@Test
	public void archiveAndUnarchiveFromTheActions() throws Exception {
		AFProductActivity sheet = owned("Star Harbour 1: Landfall");
		// The actions popup is a PopupWindow, found through the application shadow rather than the
		// view tree.
		root(sheet).findViewWithTag("ActionsPopup").performClick();
		PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(actions.getContentView(), "Archive");
		// Both the toast and the account flag are checked, so the change reaches the account and
		// not only the screen.
		assertEquals("The comic has been archived.", ShadowToast.getTextOfLatestToast());
		assertTrue(AFAccountManager.getInstance().getUserAccount().isComicArchived("101"));

		// A new popup is opened, which now offers Unarchive in place of Archive.
		root(sheet).findViewWithTag("ActionsPopup").performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Unarchive");
		assertEquals("The comic has been taken out of the archive.", ShadowToast.getTextOfLatestToast());
		assertFalse(AFAccountManager.getInstance().getUserAccount().isComicArchived("101"));
	}

	@Test
	public void deleteIsGreyedUntilTheComicIsDownloaded() throws Exception {
		AFProductActivity sheet = owned("Star Harbour 1: Landfall");
		root(sheet).findViewWithTag("ActionsPopup").performClick();
		PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView delete = null;
		for (TextView t : find(actions.getContentView(), TextView.class)) {
			// contentEquals compares the CharSequence text without converting it to a String.
			if ("Delete".contentEquals(t.getText())) {
				delete = t;
			}
		}
		assertFalse("greyed out", delete.isEnabled());
		// The toast count is taken before the tap and compared after settling, to show the greyed
		// item says nothing.
		int toasts = ShadowToast.shownToastCount();
		delete.performClick();
		settle(5);
		assertEquals("nothing said", toasts, ShadowToast.shownToastCount());
		// Dismissed before the download, so the popup opened afterwards is read anew.
		actions.dismiss();

		root(sheet).findViewWithTag("ActionDownload").performClick();
		settle(2);
		choose(0);
		// The read button marks the end of the download, after which Delete is usable.
		waitForTag(sheet, "ActionRead");
		root(sheet).findViewWithTag("ActionsPopup").performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Delete");
		assertEquals("The files have been deleted.", ShadowToast.getTextOfLatestToast());
		// Deleting the files turns the read button back into ActionDownload.
		assertNotNull("to download again", root(sheet).findViewWithTag("ActionDownload"));
	}

	@Test
	public void ratingAnOwnedComic() throws Exception {
		AFProductActivity sheet = owned("Star Harbour 1: Landfall");
		View rate = null;
		// The rating action's tag starts with ActionRating and ends with the current rating, so it
		// is matched by prefix.
		for (View v : find(root(sheet), View.class)) {
			if (v.getTag() instanceof String && ((String) v.getTag()).startsWith("ActionRating")) {
				rate = v;
			}
		}
		assertNotNull(rate);
		rate.performClick();
		settle(2);
		// A rating of 4, confirmed with OK, is expected to turn the tag into ActionRating4 after
		// settling.
		find(dialog(), RatingBar.class).get(0).setRating(4);
		click(dialog(), "OK");
		settle(10);

		assertNotNull(root(sheet).findViewWithTag("ActionRating4"));
	}
}
