/*
 * Exercises the tablet's account dialog from the library tab: signing in with a password, opening
 * the account-creation form, and starting the Facebook sign-in. Each test calls library(), which
 * starts the home activity and selects action-bar tab 0. It then calls accountDialog(), which taps
 * the "Sign in" text and returns the latest dialog. Replies from the server do not arrive before
 * the next line runs. So the tests wait with idleUntil, on the account manager or on a toast,
 * before asserting.
 */
package com.ralvavan.avecomics.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.share.facebook.LoginButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in from the library tab: with a password, by creating an account, with Facebook. */
public class TabletAccountTest extends TabletTestCase {

	@Test
	public void signInFromTheLibraryShowsTheReadersShelf() throws Exception {
		AveComicsTabletActivity home = library();
		Dialog dialog = accountDialog(home);
		((EditText) dialog.findViewById(R.id.tablet_loginedit)).setText(READER);
		((EditText) dialog.findViewById(R.id.tablet_pwdedit)).setText(READER_PASSWORD);
		dialog.findViewById(R.id.tablet_ok_button).performClick();
		// Waits until the account manager reports a signed-in user; the settle after it lets the
		// shelf reload before its texts are read.
		idleUntil(AFAccountManager::isLogged);
		settle(30);

		String shown = texts(root(home));
		// The home screen must now show the reader's name and their point count.
		assertTrue(shown, shown.contains("Reader") && shown.contains("500"));
		GridView shelf = find(root(home), GridView.class).get(0);
		// Item 0 of the first grid's adapter is the shelf's first comic, cast to the light model
		// to read its title.
		assertEquals("Star Harbour 1: Landfall", ((com.ralvavan.avecomics.dal.database.model.AFDBComicLight) shelf.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void createAnAccount() throws Exception {
		AveComicsTabletActivity home = library();
		Dialog login = accountDialog(home);
		login.findViewById(R.id.tablet_create_button).performClick();
		settle(5);
		Dialog create = ShadowDialog.getLatestDialog();
		// The fields are taken by their order in the dialog, so a reordered form would fill the
		// wrong ones.
		java.util.List<EditText> fields = find(create.getWindow().getDecorView(), EditText.class); // nickname, e-mail, password
		fields.get(0).setText("Newbie");
		fields.get(1).setText("new@mail.example");
		fields.get(2).setText("newpass");
		create.getWindow().getDecorView().findViewWithTag("valid_buton_clicked").performClick();
		// Success is the registration-confirmation toast, and the form must be closed by then.
		idleUntil(() -> home.getString(R.string.tablet_mailSent_confirmReg).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isShowing());
	}

	@Test
	public void facebookSignInEndsInTheFacebookAnswer() throws Exception {
		AveComicsTabletActivity home = library();
		Dialog dialog = accountDialog(home);
		find(dialog.getWindow().getDecorView(), LoginButton.class).get(0).performClick();
		settle(5);
		// The Facebook button starts the login activity for a result, using the button's own
		// request code.
		ShadowActivity.IntentForResult facebook = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.facebook.LoginActivity", facebook.intent.getComponent().getClassName());
		assertEquals(LoginButton.FACEBOOK_AUTH_ACTIVITY_CODE, facebook.requestCode);
		// no Facebook here: its sign-in screen answers "cancelled", and the answer goes back to the Facebook session
		shadowOf(home).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
		settle(10);
		assertFalse(AFAccountManager.isLogged());
		// A cancelled answer leaves the user signed out, with the account dialog still open for
		// another try.
		assertTrue(dialog.isShowing());
	}

	private AveComicsTabletActivity library() throws Exception {
		AveComicsTabletActivity home = startHome();
		home.getActionBar().selectTab(home.getActionBar().getTabAt(0));
		settle(20);
		return home;
	}

	private Dialog accountDialog(AveComicsTabletActivity home) throws Exception {
		for (TextView b : find(root(home), TextView.class)) {
			// Every text reading exactly "Sign in" is clicked; the dialog opened last is the one
			// returned.
			if ("Sign in".equals(b.getText().toString())) {
				b.performClick();
			}
		}
		settle(5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails here when the tap opened no dialog.
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
