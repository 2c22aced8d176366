/*
 * Opens the tablet product activity from a cell of the featured grid after signing in, then tests
 * what its buttons do. That covers the reader choice, downloads, archive and delete in the actions
 * popup, volume and related-product navigation, sharing, and the buy dialog's payment modes.
 * openFeatured signs in with signedInBefore, starts home, taps the chosen cell and follows the
 * started activity, so the account and the cell decide whether the sheet is owned or for sale.
 * download() takes the next started service intent and runs AFDownloadingService on it by hand.
 * Button state is read through view tags such as ActionDownload and ActionRead, which swap as
 * files arrive or are removed.
 */
package com.ralvavan.avecomics.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.web.AFDownloadingService;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.activities.AvePointsCardActivity;
import com.ralvavan.avecomics.tablet.store.product.AFProductActivity;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product screen, opened from the Featured grid (102, 101, 104): buying, downloading, reading, archive, share, volumes, related products. */
public class TabletProductTest extends TabletTestCase {

	@Test
	public void ownedComicDownloadsThenOpensInEachPlayer() throws Exception {
		AFProductActivity product = openFeatured(READER, READER_PASSWORD, 1); // 101, owned
		// Before any download, both players are offered from the download button.
		assertEquals("[Screen by screen reader *, Animated reader *]", readers(product, "ActionDownload")); // * to download
		chooseReader(product, "ActionDownload", 0);
		// Choosing a reader starts the download service; download() runs it so the files are
		// stored.
		download(product);
		idleUntil(() -> root(product).findViewWithTag("ActionRead") != null);
		// Once the first player's files are in, the button turns into Read and only the animated
		// reader still carries its star.
		assertEquals("[Screen by screen reader, Animated reader *]", readers(product, "ActionRead"));
		chooseReader(product, "ActionRead", 1);
		download(product);
		// The second download is done when neither name carries a star.
		idleUntil(() -> readers(product, "ActionRead").equals("[Screen by screen reader, Animated reader]"));

		chooseReader(product, "ActionRead", 0);
		// Screen-by-screen reading is a plain activity start that carries the user's id.
		Intent screen = shadowOf(product).getNextStartedActivity();
		assertEquals(PlayerScreenActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(READER, screen.getStringExtra("UserID"));
		chooseReader(product, "ActionRead", 1);
		// The animated player is started for a result, with the comic's data as a serializable
		// extra.
		Intent anime = shadowOf(product).getNextStartedActivityForResult().intent;
		assertEquals(MainPlayerGL.class.getName(), anime.getComponent().getClassName());
		assertNotNull(anime.getSerializableExtra("comicDATA"));
	}

	@Test
	public void archiveTakesTheComicOutOfTheShelf() throws Exception {
		AFProductActivity product = openFeatured(READER, READER_PASSWORD, 1);
		root(product).findViewWithTag("ActionsPopup").performClick();
		settle(5);
		popupText("Archive").performClick();
		settle(5);
		assertEquals(product.getString(com.ralvavan.glLibrary.R.string.tablet_archive_succeed), ShadowToast.getTextOfLatestToast());
		// Archiving moves 101 from the account's purchased list to its archived list.
		assertTrue(AFAccountManager.getInstance().getUserAccount().getArchivedComicsID().contains("101"));
		assertFalse(AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID().contains("101"));
	}

	@Test
	public void deleteIsGreyedUntilTheComicIsDownloaded() throws Exception {
		AFProductActivity product = openFeatured(READER, READER_PASSWORD, 1); // 101, owned, not downloaded
		root(product).findViewWithTag("ActionsPopup").performClick();
		settle(5);
		View delete = popupText("Delete");
		assertFalse("greyed out", delete.isEnabled());
		// The toast count is taken before the click, so any message from the greyed item would
		// show up as a change.
		int toasts = ShadowToast.shownToastCount();
		delete.performClick();
		settle(5);
		assertEquals("nothing said", toasts, ShadowToast.shownToastCount());
		// The popup is dismissed so the next popupText search, which scans every window, cannot
		// match the old one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		chooseReader(product, "ActionDownload", 0);
		download(product);
		idleUntil(() -> root(product).findViewWithTag("ActionRead") != null);
		root(product).findViewWithTag("ActionsPopup").performClick();
		settle(5);
		popupText("Delete").performClick();
		idleUntil(() -> root(product).findViewWithTag("ActionDownload") != null); // the files are gone
		assertEquals(product.getString(com.ralvavan.glLibrary.R.string.tablet_delete_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextVolumePreviousVolumeAndRelatedProducts() throws Exception {
		AFProductActivity first = openFeatured(READER, READER_PASSWORD, 1); // Star Harbour 1
		root(first).findViewWithTag("ActionNextTome").performClick();
		AFProductActivity second = follow(first, AFProductActivity.class);
		assertTrue(texts(root(second)).startsWith("[Star Harbour 2: Tides of Iron]"));
		// On the last volume the next button stays in the tree but is INVISIBLE.
		assertEquals(View.INVISIBLE, root(second).findViewWithTag("ActionNextTome").getVisibility()); // the last volume
		root(second).findViewWithTag("ActionPreviousTome").performClick();
		// Previous leads back to volume 1, id 101.
		assertProductOpened(second, "101");

		// The related list is read from the first sheet, which is still alive under the second.
		ListView related = find(root(first), ListView.class).get(0);
		tap(related, 0); // the sheet itself
		// Row 0 is the current comic, so tapping it starts no activity.
		assertEquals(null, shadowOf(first).getNextStartedActivity());
		tap(related, 1);
		assertProductOpened(first, "102");
	}

	@Test
	public void shareAsksForTheFacebookSignIn() throws Exception {
		AFProductActivity product = openFeatured(READER, READER_PASSWORD, 1);
		root(product).findViewWithTag("ActionShare").performClick();
		settle(5);
		assertEquals("com.facebook.LoginActivity", shadowOf(product).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyWithPointsAddsTheComicToTheAccount() throws Exception {
		AFProductActivity product = openFeatured(READER, READER_PASSWORD, 0); // 102, 200 points of 500
		AlertDialog modes = buy(product);
		// With enough points, the third mode offers to pay with points rather than to buy them.
		assertEquals("[Credit card, PayPal, AVE points (*), Google Play]", modes(modes));
		tap(modes.getListView(), 2); // points
		// A points purchase ends in a dialog that says the comic was paid with points, and its OK
		// opens the shop page.
		idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("paid with your AVE points"));
		button(ShadowDialog.getLatestDialog(), "OK").performClick();
		settle(3);
		Intent shop = shadowOf(product).getNextStartedActivity(); // the shop page, opened in the browser
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// Opening the URL sends the page request to the server, as a browser would.
		new java.net.URL(shop.getDataString()).openStream().close(); // the browser loads the shop page
		followed.pause().resume(); // back from the browser
		// The test waits for the download button, which only appears once the purchase is seen as
		// done.
		idleUntil(() -> root(product).findViewWithTag("ActionDownload") != null); // bought: to download
		assertTrue(AFAccountManager.getInstance().getUserAccount().isComicPurchased("102"));
		// Credits are read as a string: 500 minus the 200-point price leaves "300".
		idleUntil(() -> "300".equals(AFAccountManager.getInstance().getUserAccount().getNbrCredits()));
	}

	@Test
	public void googlePlayWithTooFewPointsIsAskedAndLeftUnpaid() throws Exception {
		AFProductActivity product = openFeatured("fan@mail.example", "comics", 0); // 0 points
		AlertDialog modes = buy(product);
		// With no points, the third mode offers to buy points instead.
		assertEquals("[Credit card, PayPal, Buy AVE points (*), Google Play]", modes(modes));
		tap(modes.getListView(), 3);
		android.app.Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof android.app.ProgressDialog);
		idleUntil(() -> !spinner.isShowing()); // the store's answer: cancelled, nothing to tell
		// Even with too few points, this path starts no points card.
		assertEquals(null, shadowOf(product).getNextStartedActivity()); // no points card
		assertFalse(AFAccountManager.getInstance().getUserAccount().isComicPurchased("102"));
		// Neither ownership nor credits change.
		assertEquals("0", AFAccountManager.getInstance().getUserAccount().getNbrCredits());
	}

	@Test
	public void tooFewPointsOpenThePointsCard() throws Exception {
		AFProductActivity product = openFeatured("fan@mail.example", "comics", 0);
		// Mode 2, with too few points, leads to the points card activity.
		tap(buy(product).getListView(), 2); // buy points
		AvePointsCardActivity card = follow(product, AvePointsCardActivity.class);
		assertTrue(texts(root(card)), texts(root(card)).contains("You currently own 0 points."));
		((View) find(root(card), com.ralvavan.avecomics.component.avepoints.AvePointsLayoutForTablet.class).get(0).getParent()).performClick(); // outside the card
		// Clicking the parent of the points layout counts as a tap outside the card and finishes
		// the activity.
		assertTrue(card.isFinishing());
	}

	private AFProductActivity openFeatured(String email, String password, int cell) throws Exception {
		signedInBefore(email, password);
		AveComicsTabletActivity home = startHome();
		// The cell index picks the comic: cell 0 is 102 and cell 1 is 101.
		tap(find(root(home), GridView.class).get(0), cell);
		return follow(home, AFProductActivity.class);
	}

	private AlertDialog buy(AFProductActivity product) throws Exception {
		View buy = root(product).findViewWithTag("ActionBuy");
		// The buy button must be visible before it is clicked, otherwise the test stops here.
		assertTrue("buy button shown", buy.isShown());
		buy.performClick();
		settle(5);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The payment modes offered (the list less its footer with the account's points). */
	private static String modes(AlertDialog modes) {
		java.util.List<String> shown = new java.util.ArrayList<>();
		ListView list = modes.getListView();
		// Only rows above the footers are read, so the footer with the account's points is not
		// counted as a mode.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			shown.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return shown.toString();
	}

	private void download(Activity product) {
		Intent service = shadowOf(product).getNextStartedService();
		assertEquals(AFDownloadingService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is built from the
		// intent and given one start command, with start id 1.
		Robolectric.buildService(AFDownloadingService.class, service).create().startCommand(0, 1);
	}

	/** The players offered by the read/download button. */
	private static String readers(Activity product, String action) throws Exception {
		root(product).findViewWithTag(action).performClick();
		settle(1);
		AlertDialog readers = (AlertDialog) ShadowDialog.getLatestDialog();
		java.util.List<String> names = new java.util.ArrayList<>();
		// Only the first two rows are read, one for each player.
		for (int i = 0; i < 2; i++) {
			names.add(String.valueOf(readers.getListView().getAdapter().getItem(i)));
		}
		// Dismissed so that the next latest-dialog lookup finds a fresh dialog.
		readers.dismiss();
		return names.toString();
	}

	private static void chooseReader(Activity product, String action, int player) throws Exception {
		root(product).findViewWithTag(action).performClick();
		settle(3);
		AlertDialog readers = (AlertDialog) ShadowDialog.getLatestDialog();
		tap(readers.getListView(), player);
		// The dialog is dismissed after the tap so later lookups do not find it again.
		readers.dismiss();
	}

	private static Button button(android.app.Dialog dialog, String text) {
		for (Button b : find(dialog.getWindow().getDecorView(), Button.class)) {
			if (text.equals(b.getText().toString())) {
				return b;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static View popupText(String text) {
		// Popups get their own windows, so every window is searched and the first exact text match
		// is returned.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			for (TextView t : find(window, TextView.class)) {
				if (text.equals(t.getText().toString())) {
					return t;
				}
			}
		}
		throw new AssertionError("no " + text);
	}
}
