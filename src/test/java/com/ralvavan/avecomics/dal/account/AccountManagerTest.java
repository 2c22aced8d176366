/*
 * Exercises the account manager against the store server: creating the same account twice, signing
 * in, signing in again from the saved account after the singleton is dropped, and refreshing
 * credits and purchased comics. The account check and account creation answer through a listener
 * whose latch blocks the test until a callback fires; login and the refresh calls are checked
 * through their results and the account they fill.
 */
package com.ralvavan.avecomics.dal.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.avecomics.dal.StoreTestCase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Accounts on the store: registration, sign-in and the account's purchases. */
public class AccountManagerTest extends StoreTestCase {

	/** Records what the account manager reports to the screen. */
	private static class Listener implements AFAccountManager.AFAccountListener {
		/**
		 * A latch of one: the first callback releases await, and later ones only overwrite the
		 * recorded result.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile because the callback may run on another thread than the one waiting in await.
		 */
		volatile String result;

		public void onAccountChecked() { end("checked"); }
		public void onAccountCheckFailed(int errorCode) { end("check failed " + errorCode); }
		public void onAccountCreated() { end("created"); }
		public void onCreateAccountFailed(int errorCode) { end("create failed " + errorCode); }

		private void end(String r) {
			result = r;
			done.countDown();
		}

		/**
		 * Fails the test after 30 seconds without a callback; otherwise returns the callback's
		 * text, for example "create failed 498".
		 */
		String await() throws InterruptedException {
			assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
			return result;
		}
	}

	/**
	 * Each check gets a fresh listener, since a latch counts down only once.
	 */
	private String checkAccount(String email, String password) throws Exception {
		Listener listener = new Listener();
		AFAccountManager.getInstance().setListener(listener).checkAccount(activity, dataManager(), email, password, false);
		return listener.await();
	}

	@Test
	public void newAccountIsCreatedOnceAndCanSignIn() throws Exception {
		Listener listener = new Listener();
		// Both the return value and the callback are checked, as create reports its outcome both
		// ways.
		assertTrue(AFAccountManager.getInstance().setListener(listener).create(activity, "new.reader@mail.example", "pass1234", "", "F", "0"));
		assertEquals("created", listener.await());

		listener = new Listener();
		// The same e-mail a second time is refused: create returns false and the listener gets
		// error code 498.
		assertFalse(AFAccountManager.getInstance().setListener(listener).create(activity, "new.reader@mail.example", "other", "", "F", "0"));
		assertEquals("create failed 498", listener.await());

		assertEquals("checked", checkAccount("new.reader@mail.example", "pass1234"));
	}

	@Test
	public void signInThenSignInAgainAtNextStart() throws Exception {
		assertEquals("checked", checkAccount(READER, READER_PASSWORD));
		assertTrue(AFAccountManager.isConnected());

		// next start: a new process reads the saved account and signs in with it
		Field instance = AFAccountManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AFUserAccount saved = AFAccountManager.getInstance().loadUserAccount(activity);
		assertEquals(READER, saved.getEmail());
		assertFalse(AFAccountManager.isConnected());
		// login takes the saved MD5 password, as signIn in the base class hashes the clear one
		// before calling it.
		assertTrue(AFAccountManager.getInstance().login(activity, saved.getEmail(), saved.getMD5Password()));
		assertTrue(AFAccountManager.isConnected());
	}

	@Test
	public void refreshBringsTheAccountAndItsPurchases() {
		updateCatalogue();
		signIn(READER, READER_PASSWORD);

		AFAccountManager.getInstance().updateInformations(activity);
		// updateComics is given the data manager, and comic 106 is then readable from it by ID, as
		// the title check shows.
		AFAccountManager.getInstance().updateComics(activity, dataManager());

		AFUserAccount account = AFAccountManager.getInstance().getUserAccount();
		// Credits come back as a string, "500" for this reader.
		assertEquals("500", account.getNbrCredits());
		// 106 is off sale: it is not in the store's catalogue and is fetched on its own
		List<String> purchased = account.getPurchasedComicsID();
		assertTrue(purchased.toString(), purchased.containsAll(Arrays.asList("101", "106")));
		assertEquals("The Old Lighthouse", dataManager().getComicForID("106").getTitle());
	}
}
