package greendroid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralvavan.glLibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickActionBarTest {

	private Activity _activity;
	private View _anchor;
	private QuickActionBar _bar;
	private QuickAction _archive, _unload;
	private final List<Object[]> _clicks = new ArrayList<Object[]>();

	@Before
	public void setUp() {
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(_activity);
		_anchor = new Button(_activity);
		root.addView(_anchor, new FrameLayout.LayoutParams(200, 80));
		_activity.setContentView(root);

		// Set up as the product screen does
		_bar = new QuickActionBar(_activity);
		_bar.setSeparatorRessourceId(R.drawable.avecomics_phone_popupmenu_separateur);
		_bar.setScrollViewBackground(R.drawable.avecomics_phone_popupmenu_fond);
		_bar.setRackBackgroundDrawable(null);
		_bar.setFlecheUpDrawableWithOffset(R.drawable.avecomics_phone_popupmenu_fleche_top, -9);
		_bar.setFlecheDownDrawableWithOffset(R.drawable.avecomics_phone_popupmenu_fleche_bottom, -9);
		_bar.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {
			@Override
			public void onQuickActionClicked(QuickActionWidget widget, QuickAction quickAction, int position) {
				_clicks.add(new Object[] { widget, quickAction, position });
			}
		});
		_archive = newAction(R.string.avecomics_phone_archive, "QuickActionArchive");
		_unload = newAction(R.string.avecomics_phone_unload, "QuickActionUnload");
		_bar.addQuickAction(_archive);
		_bar.addQuickAction(_unload);
	}

	private QuickAction newAction(int titleId, String tag) {
		QuickAction action = new QuickAction(_activity, _activity.getResources().getDrawable(R.drawable.avecomics_phone_popupmenu_archive_selector), titleId);
		action.setTag(tag);
		return action;
	}

	private void clickEntry(int position) {
		_bar.getContentView().findViewWithTag(position).performClick();
	}

	@Test
	public void chosenActionIsCalledBackWithItsPosition_thenThePopupCloses() {
		_bar.show(_anchor);
		assertTrue(_bar.isShowing());

		clickEntry(1);
		assertEquals(1, _clicks.size());
		assertSame(_bar, _clicks.get(0)[0]);
		assertSame(_unload, _clicks.get(0)[1]);
		assertEquals(1, _clicks.get(0)[2]);
		assertEquals("QuickActionUnload", ((QuickAction) _clicks.get(0)[1]).getTag());
		assertFalse(_bar.isShowing());
	}

	@Test
	public void disabledActionDoesNotCallBack_newSetReplacesTheOldOne() {
		_bar.setEnableAtPos(false, 1);
		_bar.show(_anchor);
		clickEntry(1);
		assertTrue(_clicks.isEmpty());
		assertTrue(_bar.isShowing());
		_bar.dismiss();

		// as when the comic is archived: the first entry becomes "unarchive", unload enabled again
		QuickAction unarchive = newAction(R.string.avecomics_phone_unarchive, "QuickActionUnarchive");
		_bar.clearAllQuickActions();
		_bar.addQuickAction(unarchive);
		_bar.addQuickAction(_unload);
		_bar.show(_anchor);
		clickEntry(0);
		assertSame(unarchive, _clicks.get(0)[1]);
		assertEquals(0, _clicks.get(0)[2]);
	}
}
