/*
 * Tests page elements in two ways. Some build one image element, or the fullscreen activity,
 * straight from a hand-made description. Others copy the "elements" document, with the sample's
 * page images, into a temporary folder and open it in ReaderActivity with the Choreographer
 * paused. Those then jump to a page and act on its elements by id through the page container.
 * later() moves the main looper's clock in 16 ms frames, touch() sends a down and an up event at
 * an element's on-screen rectangle, and popups are read back through Robolectric's latest
 * PopupWindow.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.StoreTestCase;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderActivityTest;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchListenersManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A page element as the page container drives it: tap actions and the fullscreen hand-off; then the
 * elements of a document of each kind, in the reader as it is started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutElementTest {

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Null in the tests that build elements without the reader; closeReader skips them then.
	 */
	private ActivityController<ReaderActivity> _reader;

	@After
	public void closeReader() {
		if (_reader != null)
			_reader.pause().stop().destroy();
	}

	/**
	 * Opens the elements document (with the sample's images) in the reader, PDF annotations on, and
	 * jumps to the page.
	 */
	private LayoutContainer openElementsAt(int page) throws Exception {
		// TemporaryFolder.newFolder fails if the name already exists, so openElementsAt can run
		// only once a test.
		File document = _tmp.newFolder("9_1234_elements");
		FileUtils.copyDirectory(new File(getClass().getResource("/reader/elements/elements.proj").toURI()).getParentFile(), document);
		File pages = new File(document, "pages");
		pages.mkdir();
		// The document's own folder gets a pages folder holding the sample's images.
		FileUtils.copyDirectory(new File(getClass().getResource("/reader/sample/pages").toURI()), pages);
		Intent intent = new Intent().putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, document.getPath())
				.putExtra("PdfAnnotationEnable", true);
		// frames only as the clock moves: the slider scrolls for ever
		ShadowChoreographer.setPaused(true);
		_reader = Robolectric.buildActivity(ReaderActivity.class, intent).create().start().resume().visible();
		ReaderView readerView = null;
		// Polls until a ReaderView appears in the window, each turn sleeping 10 ms of real time
		// and moving the clock one frame.
		for (int i = 0; i < 500 && readerView == null; i++) {
			Thread.sleep(10);
			later(16);
			readerView = ReaderActivityTest.find(_reader.get().getWindow().getDecorView(), ReaderView.class);
		}
		assertNotNull("the document opens", readerView);
		// A further second of frames lets the first page load before any jump.
		later(1000);
		if (page > 0) {
			readerView.goToPageInArticle(0, page, false);
			later(1000);
		}
		return readerView.getCurrentLayoutContainer();
	}

	/** Lets the time pass, frame by frame. */
	private static void later(long millis) {
		// Rounds up to whole frames: later(1000) runs 63 frames, 1008 ms, and later(20) runs two,
		// 32 ms.
		for (long time = 0; time < millis; time += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/**
	 * A finger down on the element (at the fraction of its width, mid-height), held, then up, given
	 * to the window, or to the view that takes it (a web view has no frame under Robolectric).
	 */
	private static void touch(LayoutElement<?> le, View window, float x, long hold) {
		Constants.Rect r = le.getRectInScreenPhone();
		// The point lies at fraction x of the element's width and at its vertical middle, in
		// screen pixels.
		float px = (float) (r.origin.x + r.size.width * x);
		float py = (float) (r.origin.y + r.size.height / 2);
		// Both events share one down time, so they form a single gesture; the hold between them is
		// the clock moved by later.
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px, py, 0));
		later(hold);
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0));
		// Half a second after the up lets the tap's handlers run and any popup show.
		later(500);
	}

	private static void tap(LayoutElement<?> le) {
		touch(le, le.getRootView(), 0.5f, 20);
	}

	/** The id of the element shown by the reader's last popup, if it is showing. */
	private static String shownPopup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null both when no popup was made and when the last one has closed.
		if (popup == null || !popup.isShowing())
			return null;
		// The element is taken as the first child of the popup's content.
		View content = ((ViewGroup) popup.getContentView()).getChildAt(0);
		return content instanceof LayoutElement ? ((LayoutElement<?>) content).getLayoutElementDescription().getID() : null;
	}

	private static LEImageDescription image(final String id, final AveActionDescription... actions) {
		// An anonymous subclass whose initializer fills the inherited fields: the id, a 100 by 80
		// rectangle at the origin and the given actions.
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
		// Scale 2 turns the 100 by 80 rectangle into 200 by 160 on screen, as asserted below.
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
		// The gesture goes straight to the element's event well, with no MotionEvent. At (150,
		// 100) it falls inside the 200 by 160 area, is taken, and only the Click action reaches
		// the listener.
		assertTrue(well.beginGesture(ITouchEventWell.GestureType.SingleTapUp, ITouchEventWell.GestureDirection.NONE, inside));
		assertEquals(1, received.size());
		assertSame(tap, received.get(0));

		// An x of 250 lies past the width of 200, so the gesture is refused and nothing more is
		// received.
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
		// The activity's content holds a root view whose first child is the element built from the
		// extra.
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
		// The listener sits in a shared manager; the finally block removes it so no other test is
		// called.
		DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, listener);
		try {
			activity.finish();
			controller.pause().stop().destroy();
			// Finishing and destroying must call the listener exactly once.
			assertEquals(1, finished[0]);
		} finally {
			DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, listener);
		}
	}

	/**
	 * The screen every reader test runs on, given as Robolectric qualifiers.
	 */
	private static final String READER = "w360dp-h640dp-port";

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void textShowsItsTextAndATapShowsItsPopup() throws Exception {
		LayoutContainer page = openElementsAt(0);
		LayoutElement<?> text = page.getChildrenCollection().get("text");
		assertTrue("the text's web view", text.getChildCount() > 0);

		// The touch goes to the web view itself, as the javadoc of touch explains.
		touch(text, text.getChildAt(0), 0.5f, 20);
		assertEquals("text-popup", shownPopup());
	}

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void sliderShowsItsCellsAndATapRunsTheCellsAction() throws Exception {
		LayoutElement<?> slider = openElementsAt(0).getChildrenCollection().get("slider");
		assertTrue(((AbsListView) slider.getChildAt(0)).getChildCount() > 0);

		tap(slider);
		assertEquals("slider-popup", shownPopup());
	}

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void synopsisShowsItsCellsAndATapRunsTheCellsAction() throws Exception {
		LayoutElement<?> synopsis = openElementsAt(0).getChildrenCollection().get("synopsis");
		AbsListView cells = (AbsListView) synopsis.getChildAt(0);
		assertEquals(2, cells.getCount());

		tap(synopsis);
		assertEquals("synopsis-popup", shownPopup()); // a text, outside any page
		// The popup's first child is the text element; a child inside it is taken as its web view.
		ViewGroup text = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		assertTrue("its web view", text.getChildCount() > 0);
	}

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void imageComparatorMovesItsCursorToTheFinger() throws Exception {
		LayoutElement<?> comparator = openElementsAt(1).getChildrenCollection().get("comparator");
		// Touches at 10 % and then 90 % of the width; the saved cursor position must grow from the
		// first to the second.
		touch(comparator, comparator.getRootView(), 0.1f, 20);
		int left = ((LEImageComparatorState) comparator.saveInstanceState()).getCursorPosition();
		touch(comparator, comparator.getRootView(), 0.9f, 20);
		assertTrue(left < ((LEImageComparatorState) comparator.saveInstanceState()).getCursorPosition());
	}

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void dragAndDropMovesTheItemIntoTheZone() throws Exception {
		LayoutContainer page = openElementsAt(1);
		LayoutElement<?> item = page.getChildrenCollection().get("item");
		Constants.Rect from = item.getRectInScreenPhone();
		Constants.Rect zone = page.getChildrenCollection().get("zone").getRectInScreenPhone();
		View window = item.getRootView();
		long down = SystemClock.uptimeMillis();
		// The drag starts at the item's centre and ends at the zone's centre, both measured before
		// the move.
		float x0 = (float) (from.origin.x + from.size.width / 2), y0 = (float) (from.origin.y + from.size.height / 2);
		float x1 = (float) (zone.origin.x + zone.size.width / 2), y1 = (float) (zone.origin.y + zone.size.height / 2);
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			later(16);
			// Ten moves, 16 ms apart, on a straight line; step i lies i tenths of the way, so the
			// tenth move ends on the target.
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		later(500);
		// The drop counts when the item's new centre lies inside the zone's rectangle.
		assertTrue(zone.contains(item.getRectInScreenPhone().getCenter()));
	}

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void physicsBodyFallsOnceThePageStartsAndFollowsAFingerDraggingItUp() throws Exception {
		LayoutContainer page = openElementsAt(1);
		LayoutElement<?> ball = page.getChildrenCollection().get("ball");
		Constants.Rect frame = page.getChildrenCollection().get("physics").getRectInScreenPhone();
		// it starts near the frame's top; the world is made in the background, maybe before this
		double floor = frame.origin.y + frame.size.height - ball.getRectInScreenPhone().size.height;
		// Floor is the ball's top when it rests on the frame's bottom. This waits up to 100 frames
		// for the ball to come within 2 px of it.
		for (int i = 0; i < 100 && ball.getRectInScreenPhone().origin.y < floor - 2; i++) {
			Thread.sleep(10);
			later(16);
		}
		assertTrue(ball.getRectInScreenPhone().origin.y >= floor - 2);

		later(2000); // it lands, then a finger drags it up
		Constants.Rect landed = ball.getRectInScreenPhone();
		View window = ball.getRootView();
		long down = SystemClock.uptimeMillis();
		float x = (float) (landed.origin.x + landed.size.width / 2), y = (float) (landed.origin.y + landed.size.height / 2);
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			later(16);
			// Each move is 8 px higher, 80 px after ten steps.
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - 8 * i, 0));
		}
		later(50);
		// Read before the up event, while the finger still holds the ball.
		double dragged = ball.getRectInScreenPhone().origin.y;
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 80, 0));
		// The ball must have risen more than 20 px of the 80 it was dragged.
		assertTrue(landed.origin.y + " to " + dragged, dragged < landed.origin.y - 20);
	}

	/** Checks the quiz: the lines of its popup. */
	private static String checked(LayoutContainer page) {
		// The lines of the popup opened by "check" are joined as "[line][line]...", the form that
		// the score assertions compare.
		tap(page.getChildrenCollection().get("check"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup lines = (ViewGroup) popup.getContentView();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < lines.getChildCount(); i++)
			texts.append('[').append(((TextView) lines.getChildAt(i)).getText()).append(']');
		return texts.toString();
	}

	private static Bitmap shown(LayoutElement<?> image) {
		// Returns the bitmap of the first child, so tests can compare pictures by identity.
		return ((BitmapDrawable) ((ImageView) image.getChildAt(0)).getDrawable()).getBitmap();
	}

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void checkShowsTheScoreLowerForAWrongAnswer() throws Exception {
		LayoutContainer page = openElementsAt(2);
		LayoutElement<?> a = page.getChildrenCollection().get("letter-a"), b = page.getChildrenCollection().get("letter-b");
		// Both unchecked boxes show the very same bitmap.
		assertSame("unchecked boxes, over A's own picture too", shown(b), shown(a));
		// The drop-down's list is the first child of the latest popup; item 0 is chosen.
		tap(page.getChildrenCollection().get("colour")); // its answers drop down
		ListView answers = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		answers.performItemClick(answers.getChildAt(0), 0, 0); // "Blue"
		tap(a);
		assertNotSame("checked", shown(b), shown(a));
		// Scored with A checked and the first answer chosen: two right answers, 100 %.
		String right = checked(page);
		// Unchecking A and checking B turns one answer wrong: 1 of 2 right gives 50 %.
		tap(a);
		tap(b);
		assertEquals("[Result: 100 %][Correct answers: 2][Wrong answers: 0]", right);
		assertEquals("[Result: 50 %][Correct answers: 1][Wrong answers: 1]", checked(page));
	}

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void submitSendsTheStatementsToTheLearningRecordStore() throws Exception {
		LayoutContainer page = openElementsAt(2);
		tap(page.getChildrenCollection().get("letter-a"));
		tap(page.getChildrenCollection().get("submit"));
		List<String> verbs = new ArrayList<String>();
		// Keeps the word after "verbs/" in each message the sender logged, in the order they were
		// logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LRSStatementSender"))
			verbs.add(item.msg.replaceAll(".*verbs/(\\w+).*", "$1"));
		// one answer a question, the two left blank (no display name) too
		assertEquals("[launched, answered, answered, answered, completed]", verbs.toString());
	}

	@Test
	@Config(application = StoreTestCase.TestApplication.class, qualifiers = READER)
	public void aPdfPageOpensWithItsAnnotationOverlay() throws Exception {
		// Page 3 holds the PDF element; the reader was opened with PDF annotations on.
		LayoutElement<?> pdf = openElementsAt(3).getChildrenCollection().get("pdf-page");
		assertNotNull(((AbsLEPDF) pdf).getAnnotationOverlay());
	}
}
