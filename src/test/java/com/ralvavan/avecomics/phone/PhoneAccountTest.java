/*
 * Drives the sign-in and account-creation dialogs from the library tab, typing into their fields
 * and waiting on the texts they show. A wrong password leaves the reader signed out with an error
 * in the dialog, while the right one fills the library header. A form with an empty password is
 * refused at once, and a complete form ends with a confirmation toast.
 */
package com.ralvavan.avecomics.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.phone.store.products.AFProductsActivity;
import com.ralvavan.glLibrary.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The account on a phone, from the library's sign-in button: sign in and create an account. */
public class PhoneAccountTest extends PhoneTestCase {

	/**
	 * Tab 0 is the library; tapping "Sign in" and settling opens the dialog the tests then read.
	 */
	private AFProductsActivity library() throws Exception {
		AFProductsActivity library = tab(start(), 0, AFProductsActivity.class);
		click(root(library), "Sign in");
		settle(2);
		return library;
	}

	/**
	 * The sign-in dialog's fields are found by ID, unlike the creation form's, which are taken by
	 * position.
	 */
	private static void type(View dialog, String email, String password) {
		((EditText) dialog.findViewById(R.id.loginedit)).setText(email);
		((EditText) dialog.findViewById(R.id.pwdedit)).setText(password);
	}

	/**
	 * Polls up to 100 times with two settle rounds each, then fails with the dialog's texts as the
	 * message.
	 */
	private static void waitFor(View dialog, String text) throws InterruptedException {
		for (int i = 0; i < 100 && !texts(dialog).contains(text); i++) {
			settle(2);
		}
		assertTrue(texts(dialog), texts(dialog).contains(text));
	}

	@Test
	public void wrongPasswordIsRefusedThenTheRightOneSignsIn() throws Exception {
		AFProductsActivity library = library();
		View dialog = dialog();
		type(dialog, READER, "wrong");
		dialog.findViewById(R.id.ok_button).performClick();
		// texts wraps each shown TextView in brackets, so the match is on the whole label.
		waitFor(dialog, "[Connection failed.]");
		assertFalse(AFAccountManager.isConnected());

		type(dialog, READER, READER_PASSWORD);
		dialog.findViewById(R.id.ok_button).performClick();
		// The header shows the nickname "Reader" once the sign-in answer reaches the main thread.
		for (int i = 0; i < 100 && !texts(root(library)).contains("[Reader]"); i++) {
			settle(2);
		}
		assertTrue(AFAccountManager.isConnected());
		assertShows(library, "[Your library]", "[Reader][500][Pts]");
	}

	@Test
	public void createAccountRefusesAnEmptyFieldThenRegisters() throws Exception {
		library();
		click(dialog(), "Create an account");
		View form = dialog();
		List<EditText> fields = find(form, EditText.class); // nickname, e-mail, password
		fields.get(0).setText("Newcomer");
		fields.get(1).setText("new@mail.example");
		click(form, "OK");
		// Asserted right after the click, without settling, so the empty password is refused
		// before any server call.
		assertTrue(texts(form), texts(form).contains("[Please enter a password.]"));

		fields.get(2).setText("fresh");
		click(form, "OK");
		// Success is read from the latest toast; the loop waits until one exists.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			settle(2);
		}
		assertEquals("An e-mail has been sent to confirm your registration.", ShadowToast.getTextOfLatestToast());
	}
}
