package com.ralvavan.playeranime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPlayerGLTest {

	// a sample comic of the stand-in server: three solid pages, red, green and blue
	private static final String SAMPLE = "stubs/server/data/comics/101";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static MainPlayerGL start(String path, boolean bought, String followComic) {
		AFAvePlayerComic comic = new AFAvePlayerComic();
		comic.setBoughtCurrentAccount(bought);
		comic.setFollowComic(followComic);
		Intent intent = new Intent()
				.putExtra("AvePath", path)
				.putExtra("UserID", "reader@example.com")
				.putExtra("explorationEnabled", true)
				.putExtra("comicDATA", comic)
				.putExtra("languageNAME", "English");
		return Robolectric.buildActivity(MainPlayerGL.class, intent).setup().get();
	}

	private static int centrePixel(AFAvePlayerRenderer renderer) {
		SystemClock.sleep(1000); // lets the camera finish its move
		Bitmap bitmap = Bitmap.createBitmap(renderer.getWidth(), renderer.getHeight(), Bitmap.Config.ARGB_8888);
		renderer.draw(new Canvas(bitmap));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
	}

	@Test
	public void playsShotAfterShot_andAsksForTheNextVolumeAtTheEnd() {
		MainPlayerGL player = start(SAMPLE, true, "102");
		AFAvePlayerRenderer renderer = player.getRenderer();
		assertFalse(player.isFinishing());
		assertEquals(9, renderer.getShotCount());
		assertEquals(0, renderer.getShotIndex());
		assertEquals(0xD03030, centrePixel(renderer));
		AFAveCamCoord first = renderer.getCameraTarget();

		renderer.next();
		assertEquals(1, renderer.getShotIndex());
		assertNotEquals(first.x, renderer.getCameraTarget().x, 1f);
		renderer.previous();
		assertEquals(0, renderer.getShotIndex());
		assertEquals(first.x, renderer.getCameraTarget().x, 0.01f);

		renderer.goToShot(3);
		assertEquals("p2", renderer.getCurrentPage().getPageId());
		assertEquals(0x30C040, centrePixel(renderer));

		renderer.goToShot(8);
		renderer.next();
		assertTrue(player.isFinishing());
		assertEquals(MainPlayerGL.RESULT_NEXT_VOLUME, shadowOf(player).getResultCode());
	}

	@Test
	public void tapsGoOnAndBack_doubleTapExploresThePage() {
		MainPlayerGL player = start(SAMPLE, true, null);
		AFAvePlayerRenderer renderer = player.getRenderer();
		int w = renderer.getWidth(), h = renderer.getHeight();

		tap(renderer, w * 0.8f, h / 2f);
		assertEquals(1, renderer.getShotIndex());
		tap(renderer, w * 0.2f, h / 2f);
		assertEquals(0, renderer.getShotIndex());

		// the whole page: a tap on its lower half goes to the text shot of the second scene
		long t = SystemClock.uptimeMillis();
		touch(renderer, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, t);
		touch(renderer, MotionEvent.ACTION_UP, w / 2f, h / 2f, t + 10);
		touch(renderer, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, t + 60);
		touch(renderer, MotionEvent.ACTION_UP, w / 2f, h / 2f, t + 70);
		assertTrue(renderer.isOverview());
		SystemClock.sleep(1000);
		tap(renderer, w / 2f, h * 0.7f);
		assertFalse(renderer.isOverview());
		assertEquals(2, renderer.getShotIndex());
	}

	@Test
	public void theEndOfAPreviewAsksToBuy() throws Exception {
		MainPlayerGL player = start(SAMPLE + "/preview", false, "102");
		player.getRenderer().goToShot(player.getRenderer().getShotCount() - 1);
		player.getRenderer().next();
		assertEquals(MainPlayerGL.RESULT_BUY, shadowOf(player).getResultCode());
	}

	@Test
	public void missingOrBrokenComicsGiveTheErrorCodes() throws Exception {
		MainPlayerGL player = start(new File(tmp.getRoot(), "nothing").getPath(), true, null);
		assertTrue(player.isFinishing());
		assertEquals(MainPlayerGL.RESULT_AVEFOLDER_NOT_FOUND, shadowOf(player).getResultCode());

		player = start(tmp.newFolder("empty").getPath(), true, null);
		assertEquals(MainPlayerGL.RESULT_COMICINFO_NOT_FOUND, shadowOf(player).getResultCode());

		File broken = tmp.newFolder("broken");
		FileWriter writer = new FileWriter(new File(broken, AFAveComicReader.COMIC_FILE));
		writer.write("<comic><pageReference pageId=\"p1\" pageSize=\"600\"/>");
		writer.close();
		player = start(broken.getPath(), true, null);
		assertEquals(MainPlayerGL.RESULT_ERROR, shadowOf(player).getResultCode());
	}

	@Test
	public void hexColoursBecomeFloatTriples() {
		assertArrayEquals(new float[] {1f, 0.5f, 0f}, AFAvePlayerRenderer.hexaTofloatColor("#FF8000"), 0.01f);
		assertArrayEquals(new float[] {1f, 1f, 1f}, AFAvePlayerRenderer.hexaTofloatColor("none"), 0f);
	}

	/** A tap, confirmed once the double tap time has passed. */
	private static void tap(AFAvePlayerRenderer renderer, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(renderer, MotionEvent.ACTION_DOWN, x, y, t);
		touch(renderer, MotionEvent.ACTION_UP, x, y, t + 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void touch(AFAvePlayerRenderer renderer, int action, float x, float y, long time) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		renderer.dispatchTouchEvent(event);
		event.recycle();
	}
}
