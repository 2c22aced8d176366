package com.ralvavan.avecomics.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralvavan.avecomics.MainActivityAveComics;
import com.ralvavan.avecomics.dal.StoreTestCase;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.fragments.FragmentInterfaceFactory;
import com.ralvavan.avecomics.tablet.store.product.AFProductActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Base of the tablet screen tests: a tablet-sized screen, started from the launcher against the stand-in server. */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public abstract class TabletTestCase extends StoreTestCase {

	/** The fragments kept for the tabs belong to one process, as the other singletons. */
	@Before
	public void newFragments() throws Exception {
		Field f = FragmentInterfaceFactory.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A reader who used the app before: the catalogue is on the device and the account is stored. */
	protected void signedInBefore(String email, String password) {
		updateCatalogue();
		signIn(email, password);
		AFAccountManager.getInstance().saveUserAccount(activity);
	}

	/** Starts the app as the launcher does and returns the tablet home screen it opens. */
	protected AveComicsTabletActivity startHome() throws Exception {
		Activity launcher = Robolectric.buildActivity(MainActivityAveComics.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent home = shadowOf(launcher).getNextStartedActivity();
		assertEquals(AveComicsTabletActivity.class.getName(), home.getComponent().getClassName());
		AveComicsTabletActivity tablet = Robolectric.buildActivity(AveComicsTabletActivity.class, home).setup().get();
		settle(30);
		return tablet;
	}

	/** The screen that {@link #follow} opened last. */
	protected ActivityController<? extends Activity> followed;

	/** Opens the screen that the given screen started last, as started for a result by the caller. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, next);
		shadowOf(c.get()).setCallingActivity(from.getComponentName());
		T shown = c.setup().get();
		settle(20);
		followed = c;
		return shown;
	}

	/** Taps the row or cell at the position, as the adapter view hands it on. */
	protected static void tap(AdapterView<?> list, int position) throws InterruptedException {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle(20);
	}

	/** The given screen opened the product screen of the comic. */
	protected static void assertProductOpened(Activity from, String comicId) {
		Intent product = shadowOf(from).getNextStartedActivity();
		assertEquals(AFProductActivity.class.getName(), product.getComponent().getClassName());
		String item = product.getStringExtra("InitWithItem");
		assertTrue(item, item.contains("ArticleView") && item.contains(comicId));
	}
}
