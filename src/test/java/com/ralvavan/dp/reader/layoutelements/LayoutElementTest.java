package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchListenersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A page element as the page container drives it: tap actions and the fullscreen hand-off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutElementTest {

	private static LEImageDescription image(final String id, final AveActionDescription... actions) {
		return new LEImageDescription() {
			{
				_id = id;
				_rect = new Constants.Rect(0, 0, 100, 80);
				for (AveActionDescription action : actions) {
					_actions.add(action);
				}
			}
		};
	}

	private static AveActionDescription action(AveActionDescription.TriggerType trigger) {
		AveActionDescription action = new AveActionDescription();
		action.setTriggerType(trigger);
		return action;
	}

	@Test
	public void tapOnElementRunsOnlyItsTapActions() {
		AveActionDescription tap = action(AveActionDescription.TriggerType.Click);
		AveActionDescription other = action(AveActionDescription.TriggerType.FinishedGoToArticlePage);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutElement<?> le = LayoutElementFactory.getLayoutElement(image("img", tap, other), activity);
		le.setFactorScale(2);
		FrameLayout page = new FrameLayout(activity);
		page.addView(le);
		activity.setContentView(page);
		shadowOf(Looper.getMainLooper()).idle();

		final List<AveActionDescription> received = new ArrayList<AveActionDescription>();
		le.setOnActionListener(new AveActionListener() {
			@Override
			public void onAveActionHappened(View sender, AveActionDescription action) {
				received.add(action);
			}
		});
		Constants.Rect onScreen = le.getRectInScreenPhone();
		assertEquals(200, onScreen.size.width, 0.5);
		ITouchEventWell well = le.getEventWellListener();
		Constants.Point inside = new Constants.Point(onScreen.origin.x + 150, onScreen.origin.y + 100);
		assertTrue(well.beginGesture(ITouchEventWell.GestureType.SingleTapUp, ITouchEventWell.GestureDirection.NONE, inside));
		assertEquals(1, received.size());
		assertSame(tap, received.get(0));

		Constants.Point outside = new Constants.Point(onScreen.origin.x + 250, onScreen.origin.y + 10);
		assertFalse(well.beginGesture(ITouchEventWell.GestureType.SingleTapUp, ITouchEventWell.GestureDirection.NONE, outside));
		assertEquals(1, received.size());
	}

	@Test
	public void fullscreenShowsTheElementAndHandsItsStateBackOnFinish() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("leDescription", image("full"));
		ActivityController<FullscreenLEActivity> controller = Robolectric.buildActivity(FullscreenLEActivity.class, intent)
				.setup();
		FullscreenLEActivity activity = controller.get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(root.getChildAt(0) instanceof LEImage);
		assertEquals("full", ((LEImage) root.getChildAt(0)).getLayoutElementDescription().getID());

		final int[] finished = new int[1];
		FullscreenLEActivity.FullscreenLEActivityFinishedListener listener = new FullscreenLEActivity.FullscreenLEActivityFinishedListener() {
			@Override
			public void onFullscreenActivityFinished(LayoutElementState state) {
				finished[0]++;
			}
		};
		DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, listener);
		try {
			activity.finish();
			controller.pause().stop().destroy();
			assertEquals(1, finished[0]);
		} finally {
			DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, listener);
		}
	}
}
