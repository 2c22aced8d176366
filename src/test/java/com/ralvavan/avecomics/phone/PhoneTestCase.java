package com.ralvavan.avecomics.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.avecomics.MainActivityAveComics;
import com.ralvavan.avecomics.dal.StoreTestCase;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.phone.activities.AFMainAveComicsActivity;
import com.ralvavan.avecomics.phone.store.products.AFProductsActivity;
import com.ralvavan.glLibrary.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.lang.reflect.Field;

/** Base of the phone screen tests: a phone-sized screen, started from the launcher against the stand-in server. */
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public abstract class PhoneTestCase extends StoreTestCase {

	@Before
	public void phone() throws Exception {
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		Field dialogs = AFDialogManager.class.getDeclaredField("_instance");
		dialogs.setAccessible(true);
		dialogs.set(null, null);
	}

	/** Starts the app as the launcher does and returns the featured screen, its "what's new" overlay closed. */
	protected AFBaseActivity start() throws Exception {
		Activity launcher = Robolectric.buildActivity(MainActivityAveComics.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Activity router = follow(launcher, AFMainAveComicsActivity.class);
		AFBaseActivity featured = follow(router, AFProductsActivity.class);
		View close = root(featured).findViewWithTag("RemoveMe");
		if (close != null) {
			close.performClick();
		}
		return featured;
	}

	/** Taps the bottom menu's tab and returns the screen it leads to (through the router). */
	protected <T extends Activity> T tab(AFBaseActivity from, int index, Class<T> type) throws Exception {
		from.onMenuSelectItem(index);
		Intent next = shadowOf(from).peekNextStartedActivity();
		if (next != null && AFMainAveComicsActivity.class.getName().equals(next.getComponent().getClassName())) {
			return follow(follow(from, AFMainAveComicsActivity.class), type);
		}
		return follow(from, type);
	}

	/** Opens the screen that the given screen started last. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, next);
		shadowOf(c.get()).setCallingActivity(from.getComponentName());
		T shown = c.setup().get();
		settle(20);
		return shown;
	}

	/** Signs in through the account dialog, as from the library's sign-in button. */
	protected void signInOnScreen(AFBaseActivity screen, String email, String password) throws Exception {
		screen.onSignInClick();
		settle(2);
		View d = dialog();
		((EditText) d.findViewById(R.id.loginedit)).setText(email);
		((EditText) d.findViewById(R.id.pwdedit)).setText(password);
		d.findViewById(R.id.ok_button).performClick();
		for (int i = 0; i < 100 && !AFAccountManager.isConnected(); i++) {
			settle(2);
		}
		settle(10);
	}

	protected static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d.getWindow().getDecorView();
	}

	/** Taps the shown text (a button, a label in a row). */
	protected static void click(View in, String text) throws InterruptedException {
		for (TextView t : find(in, TextView.class)) {
			if (text.contentEquals(t.getText())) {
				View target = t;
				while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
					target = (View) target.getParent();
				}
				target.performClick();
				settle(10);
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" in " + texts(in));
	}

	/** Taps the row of the screen's list that shows the text, as the list hands it on. */
	protected static void tapRow(Activity screen, String text) throws InterruptedException {
		for (ListView list : find(root(screen), ListView.class)) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains("[" + text + "]")) {
					int p = list.getFirstVisiblePosition() + i;
					list.performItemClick(list.getChildAt(i), p, list.getAdapter().getItemId(p));
					settle(10);
					return;
				}
			}
		}
		throw new AssertionError("no row \"" + text + "\" in " + texts(root(screen)));
	}

	protected static void assertShows(Activity screen, String... words) {
		String shown = texts(root(screen));
		for (String w : words) {
			assertTrue("\"" + w + "\" not in " + shown, shown.contains(w));
		}
	}
}
