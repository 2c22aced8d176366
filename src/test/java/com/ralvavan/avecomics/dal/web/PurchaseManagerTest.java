/*
 * Checks the cart against the server: a signed-in reader adds a product, then removes it, and the
 * cart is read back after each step.
 */
package com.ralvavan.avecomics.dal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.avecomics.dal.StoreTestCase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Buying: the store's cart. */
public class PurchaseManagerTest extends StoreTestCase {

	@Test
	public void cartLineIsAddedAndRemoved() {
		signIn(READER, READER_PASSWORD);
		AFPurchaseManager cart = new AFPurchaseManager(activity);

		// addProduct takes the session ID of the signed-in reader; removeProduct takes the
		// activity instead.
		assertTrue(cart.addProduct(sessionId(), "202"));
		assertEquals(Arrays.asList("202"), cart.getCaddy());

		assertTrue(cart.removeProduct(activity, "202"));
		assertEquals(Collections.emptyList(), cart.getCaddy());
	}
}
