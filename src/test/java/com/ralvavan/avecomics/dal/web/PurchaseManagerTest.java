package com.ralvavan.avecomics.dal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.avecomics.MainActivityAveComics;
import com.ralvavan.avecomics.dal.StoreTestCase;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.inapp.InAppValidatorFactory;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Buying: the store's cart, paying it with AvePoints, and Google Play in-app purchases. */
public class PurchaseManagerTest extends StoreTestCase {

	/** Signs in, puts one product in a new cart and pays it with the account's points. */
	private AFUserAccount payWithPoints(String email, String password, String productId) {
		updateCatalogue();
		signIn(email, password);
		AFPurchaseManager cart = new AFPurchaseManager(activity);
		cart.setPaymentMethod("AVECOMICS");
		assertTrue(cart.addProduct(sessionId(), productId));
		cart.validCartWithoutURLRedirect("en");
		AFAccountManager.getInstance().updateInformations(activity);
		AFAccountManager.getInstance().updateComics(activity, dataManager());
		return AFAccountManager.getInstance().getUserAccount();
	}

	@Test
	public void cartLineIsAddedAndRemoved() {
		signIn(READER, READER_PASSWORD);
		AFPurchaseManager cart = new AFPurchaseManager(activity);

		assertTrue(cart.addProduct(sessionId(), "202"));
		assertEquals(Arrays.asList("202"), cart.getCaddy());

		assertTrue(cart.removeProduct(activity, "202"));
		assertEquals(Collections.emptyList(), cart.getCaddy());
	}

	@Test
	public void enoughPointsBuyTheComic() {
		AFUserAccount account = payWithPoints(READER, READER_PASSWORD, "202");

		assertTrue(account.isComicPurchased("102"));
		assertEquals("300", account.getNbrCredits());
	}

	@Test
	public void tooFewPointsBuyNothing() {
		AFUserAccount account = payWithPoints("fan@mail.example", "comics", "201");

		assertFalse(account.isComicPurchased("101"));
		assertEquals("0", account.getNbrCredits());
	}

	@Test
	public void googlePlayPurchaseStaysUnpaid() throws Exception {
		signIn(READER, READER_PASSWORD);
		// the start screen probes the store; its availability comes back on the main thread
		Robolectric.buildActivity(MainActivityAveComics.class).create();
		idleUntil(() -> AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget() != AFInAppManagerFactory.InAppStoreProfile.NONE);
		assertEquals(AFInAppManagerFactory.InAppStoreProfile.GOOGLE, AFInAppManagerFactory.getInstance().getCurrentInAppStoreTarget());

		AFInAppManager store = AFInAppManagerFactory.getInstance().instantiateInAppManager(activity, new InAppValidatorFactory());
		assertNotNull(store);
		final AtomicReference<String> answer = new AtomicReference<>();
		store.setInAppBillingListener(new AFInAppManager.InAppBillingListener() {
			public void inAppPurchaseInitiated(String productId, String purchaseRequestId) {}
			public void inAppPurchaseNOTValidated(String productId, String errorMessage) { answer.set("not validated"); }
			public void inAppPurchaseValidated(String productId) { answer.set("validated " + productId); }
			public void inAppPurchaseRequestNOTSend(String productId, String debugMessage) { answer.set("not sent " + productId); }
		});
		store.purchase("comic_202");
		idleUntil(() -> answer.get() != null);

		assertEquals("not sent comic_202", answer.get());
		AFAccountManager.getInstance().updateComics(activity, dataManager());
		assertFalse(AFAccountManager.getInstance().getUserAccount().isComicPurchased("102"));
	}
}
