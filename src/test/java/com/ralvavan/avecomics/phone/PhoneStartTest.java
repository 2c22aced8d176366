package com.ralvavan.avecomics.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralvavan.avecomics.MainActivityAveComics;
import com.ralvavan.avecomics.phone.activities.AFMainAveComicsActivity;
import com.ralvavan.avecomics.phone.store.categories.AFCategoriesActivity;
import com.ralvavan.avecomics.phone.store.products.AFProductsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start on a phone: the launcher routes to the phone screens, and the router picks the screen of the section. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class PhoneStartTest {

	@Test
	public void launcherOnAPhoneOpensTheFeaturedProducts() {
		Activity launcher = Robolectric.buildActivity(MainActivityAveComics.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent router = shadowOf(launcher).getNextStartedActivity();
		assertNotNull(router);
		assertEquals(AFMainAveComicsActivity.class.getName(), router.getComponent().getClassName());

		Activity routing = Robolectric.buildActivity(AFMainAveComicsActivity.class, router).setup().get();
		Intent screen = shadowOf(routing).getNextStartedActivity();
		assertNotNull(screen);
		assertEquals(AFProductsActivity.class.getName(), screen.getComponent().getClassName());
	}

	@Test
	public void storeTabOpensTheCategories() {
		Intent store = new Intent().putExtra(AFBaseActivity.INIT_WITH_ITEM, "{\"TagSection\":\"AFStoreTab\"}");
		Activity routing = Robolectric.buildActivity(AFMainAveComicsActivity.class, store).setup().get();
		Intent screen = shadowOf(routing).getNextStartedActivity();
		assertNotNull(screen);
		assertEquals(AFCategoriesActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("{\"TagSection\":\"AFStoreTab\"}", screen.getStringExtra(AFBaseActivity.INIT_WITH_ITEM));
	}
}
