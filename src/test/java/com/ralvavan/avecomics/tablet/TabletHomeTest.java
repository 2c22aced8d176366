/*
 * Checks the tablet home activity's action-bar tabs: the featured tab with its one-time splash,
 * the top-20 grid, and the store tab. The store tests cover its spotlight header, category list,
 * show and hide buttons, sort popup and search. They go through store(), which selects tab 3 and
 * settles, then read products from the first GridView's adapter through title(). Sorting runs
 * through sortByTitle, which clicks "ActionSort" and calls the popup's listener with its first
 * item. The ascending or descending choice lives in StoreProductsFragment's shared preferences,
 * which one test writes before the activity starts.
 */
package com.ralvavan.avecomics.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.fragments.store.StoreProductsFragment;
import com.ralvavan.avecomics.tablet.fragments.store.header.ProductStoreGridItem;
import com.ralvavan.avecomics.tablet.store.product.AFProductActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** The tablet home screen: its four tabs, their grids, the store's spotlight and categories, sort and search, the splash. */
public class TabletHomeTest extends TabletTestCase {

	@Test
	public void launcherOpensFeaturedWithTheRateItSplashOnce() throws Exception {
		AveComicsTabletActivity home = startHome();
		// The launcher opens on tab index 1, the featured tab, not on the first tab.
		assertEquals(1, home.getActionBar().getSelectedNavigationIndex());
		View splash = root(home).findViewWithTag("RemoveMe");
		assertTrue(splash.isShown());
		splash.performClick();
		// Clicking the splash takes its view out of the tree, not just out of sight.
		assertNull(root(home).findViewWithTag("RemoveMe"));

		// A second start within the same test must not bring it back.
		assertNull("shown once a version", root(startHome()).findViewWithTag("RemoveMe"));
	}

	@Test
	public void top20TabRanksTheBestSellers() throws Exception {
		AveComicsTabletActivity home = startHome();
		home.getActionBar().selectTab(home.getActionBar().getTabAt(2));
		settle(30);
		GridView grid = find(root(home), GridView.class).get(0);
		// Each top-20 cell shows its rank, so the grid's texts begin with 1, 2 and 3 in that
		// order.
		assertTrue(texts(grid).startsWith("[1][2][3]"));
		tap(grid, 0);
		// The product opened must be the one behind cell 0 in the adapter.
		assertProductOpened(home, ((AFDBComicLight) grid.getAdapter().getItem(0)).getComicID());
	}

	@Test
	public void storeTabShowsTheSpotlightAndFiltersByCategory() throws Exception {
		AveComicsTabletActivity home = store();
		assertTrue(texts(root(home)).contains("[In the spotlight]"));
		// The first spotlight cell must open the product activity when clicked.
		ProductStoreGridItem cell = find(root(home), ProductStoreGridItem.class).get(0);
		cell.performClick();
		settle(10);
		assertEquals(AFProductActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		ListView categories = find(root(home), ListView.class).get(0);
		// The top level of the category list has seven rows.
		assertEquals(7, categories.getCount());
		tap(categories, 3); // Publisher
		// The list is looked up again, since tapping a category can replace it with that
		// category's entries.
		categories = find(root(home), ListView.class).get(0);
		assertTrue(texts(categories), texts(categories).contains("Sierra Comics"));
		// indexOfText returns the adapter position, not the child index, so tap hits the right row
		// even when the list is scrolled.
		tap(categories, indexOfText(categories, "Sierra Comics"));
		GridView grid = find(root(home), GridView.class).get(0);
		java.util.Set<String> titles = new java.util.TreeSet<>();
		// Null items are skipped, and the TreeSet sorts titles and drops duplicates, so the check
		// does not depend on grid order.
		for (int i = 0; i < grid.getCount(); i++) {
			if (title(grid, i) != null) {
				titles.add(title(grid, i));
			}
		}
		assertEquals("[Dust Road, Sierra Shorts: Free Sampler]", titles.toString());
	}

	@Test
	public void storeSpotlightMadeAgainShowsItsComics() throws Exception {
		AveComicsTabletActivity home = store();
		android.app.Fragment header = home.getFragmentManager().findFragmentByTag("StoreHeaderFragment");
		// commitNow runs the detach and the attach at once, so the header's view is destroyed and
		// rebuilt before the check.
		home.getFragmentManager().beginTransaction().detach(header).commitNow();
		home.getFragmentManager().beginTransaction().attach(header).commitNow(); // its view is made again, as on a return
		settle(10);
		assertFalse(find(root(home), ProductStoreGridItem.class).isEmpty());
	}

	@Test
	public void storeBarHidesAndShowsTheSpotlightAndTheCategories() throws Exception {
		AveComicsTabletActivity home = store();
		// Both toggles are clicked before one settle, so both changes are applied together.
		root(home).findViewWithTag("ActionShowHideHeader").performClick();
		root(home).findViewWithTag("ActionShowHideCategories").performClick();
		settle(10);
		assertFalse(texts(root(home)).contains("[In the spotlight]"));
		// With categories hidden, no ListView is left in the tree.
		assertTrue(find(root(home), ListView.class).isEmpty());
		root(home).findViewWithTag("ActionShowHideHeader").performClick();
		root(home).findViewWithTag("ActionShowHideCategories").performClick();
		settle(10);
		assertTrue(texts(root(home)).contains("[In the spotlight]"));
		// Shown again, the list returns with all seven rows.
		assertEquals(7, find(root(home), ListView.class).get(0).getCount());
	}

	@Test
	public void storeProductsSortAndSearch() throws Exception {
		AveComicsTabletActivity home = store();
		GridView grid = find(root(home), GridView.class).get(0);
		sortByTitle(home);
		assertEquals("Dust Road", title(grid, 0));
		View ascDesc = root(home).findViewWithTag("ActionSortDesc");
		// The direction button carries a different tag depending on the current order, so either
		// tag is looked up.
		if (ascDesc == null) {
			ascDesc = root(home).findViewWithTag("ActionSortAsc");
		}
		ascDesc.performClick();
		settle(5);
		// After the toggle, the title that led the ascending list must no longer come first.
		assertFalse("Dust Road".equals(title(grid, 0)));

		root(home).findViewWithTag("ActionSearch").performClick();
		settle(5);
		EditText field = null;
		// The search field sits in its own window, so every window's views are searched, and the
		// last window holding an EditText wins.
		for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			if (!find(window, EditText.class).isEmpty()) {
				field = find(window, EditText.class).get(0);
			}
		}
		field.setText("Harbour");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle(30);
		grid = find(root(home), GridView.class).get(0);
		assertTrue(String.valueOf(title(grid, 0)).startsWith("Star Harbour"));
		// Position 2 may hold no item when there are fewer matches; if it does hold one, it must
		// also match.
		assertTrue(grid.getAdapter().getItem(2) == null || String.valueOf(title(grid, 2)).startsWith("Star Harbour"));
	}

	@Test
	public void sortChosenWhileDescendingKeepsTheDescendingOrder() throws Exception {
		// Storing descending before the store opens makes the fragment start in that order.
		activity.getSharedPreferences(StoreProductsFragment.PREF_NAME, android.content.Context.MODE_PRIVATE).edit()
				.putBoolean(StoreProductsFragment.PREF_KEY_SORT_ASC, false).commit();
		AveComicsTabletActivity home = store();
		GridView grid = find(root(home), GridView.class).get(0);
		sortByTitle(home);
		assertFalse("descending, as last chosen", "Dust Road".equals(title(grid, 0)));
		// Switching to ascending must bring the first title back to the top.
		root(home).findViewWithTag("ActionSortAsc").performClick();
		settle(5);
		assertEquals("Dust Road", title(grid, 0));
	}

	private void sortByTitle(AveComicsTabletActivity home) throws Exception {
		root(home).findViewWithTag("ActionSort").performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called directly with item 0 instead of tapping the popup's view.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0)); // Title
		settle(5);
	}

	private AveComicsTabletActivity store() throws Exception {
		AveComicsTabletActivity home = startHome();
		home.getActionBar().selectTab(home.getActionBar().getTabAt(3));
		settle(30);
		return home;
	}

	private static String title(GridView grid, int position) {
		AFDBComicLight comic = (AFDBComicLight) grid.getAdapter().getItem(position);
		// A null item gives a null title, which callers treat as an empty cell.
		return comic == null ? null : comic.getTitle();
	}

	private static int indexOfText(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// Adding the first visible position turns the child index into an adapter
				// position.
				return list.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}
}
