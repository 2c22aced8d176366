package com.ralvavan.playeranime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.apache.commons.io.FileUtils;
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

	/** The player's view, its content. */
	private static AFAvePlayerRenderer renderer(MainPlayerGL player) {
		return (AFAvePlayerRenderer) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** What the player shows once the camera has finished its move. */
	private static Bitmap frame(AFAvePlayerRenderer renderer) {
		SystemClock.sleep(1000);
		Bitmap bitmap = Bitmap.createBitmap(renderer.getWidth(), renderer.getHeight(), Bitmap.Config.ARGB_8888);
		renderer.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int centrePixel(AFAvePlayerRenderer renderer) {
		Bitmap bitmap = frame(renderer);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
	}

	@Test
	public void playsShotAfterShot_andAsksForTheNextVolumeAtTheEnd() {
		MainPlayerGL player = start(SAMPLE, true, "102");
		AFAvePlayerRenderer renderer = renderer(player);
		assertFalse(player.isFinishing());
		assertEquals(0xD03030, centrePixel(renderer));
		Bitmap first = frame(renderer);

		renderer.next();
		assertFalse(first.sameAs(frame(renderer)));
		renderer.previous();
		assertTrue(first.sameAs(frame(renderer)));

		renderer.goToShot(3); // the first shot of the second page
		assertEquals(0x30C040, centrePixel(renderer));

		renderer.goToShot(8);
		renderer.next();
		assertTrue(player.isFinishing());
		assertEquals(MainPlayerGL.RESULT_NEXT_VOLUME, shadowOf(player).getResultCode());
	}

	@Test
	public void theEndOfAnOwnedLastVolumeAsksForNoOther() {
		MainPlayerGL player = start(SAMPLE, true, "null"); // the store's value for no follow-up
		renderer(player).goToShot(renderer(player).getShotCount() - 1);
		renderer(player).next();
		assertEquals(MainPlayerGL.RESULT_OK, shadowOf(player).getResultCode());
	}

	@Test
	public void tapsGoOnAndBack_doubleTapExploresThePage() {
		MainPlayerGL player = start(SAMPLE, true, null);
		AFAvePlayerRenderer renderer = renderer(player);
		int w = renderer.getWidth(), h = renderer.getHeight();
		Bitmap first = frame(renderer);

		tap(renderer, w * 0.8f, h / 2f);
		assertFalse(first.sameAs(frame(renderer)));
		tap(renderer, w * 0.2f, h / 2f);
		assertTrue(first.sameAs(frame(renderer)));

		// the whole page, with the white text shot of its second scene; a tap on it goes to that shot
		long t = SystemClock.uptimeMillis();
		touch(renderer, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, t);
		touch(renderer, MotionEvent.ACTION_UP, w / 2f, h / 2f, t + 10);
		touch(renderer, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, t + 60);
		touch(renderer, MotionEvent.ACTION_UP, w / 2f, h / 2f, t + 70);
		Bitmap page = frame(renderer);
		assertEquals(0xFFFFFF, page.getPixel(w / 2, (int) (h * 0.75f)) & 0xFFFFFF);
		assertEquals(0xD03030, page.getPixel(w / 2, (int) (h * 0.3f)) & 0xFFFFFF);
		tap(renderer, w / 2f, h * 0.7f);
		assertEquals(0xFFFFFF, centrePixel(renderer));
	}

	@Test
	public void theEndOfAPreviewAsksToBuy() throws Exception {
		MainPlayerGL player = start(SAMPLE + "/preview", false, "102");
		renderer(player).goToShot(renderer(player).getShotCount() - 1);
		renderer(player).next();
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
	public void aSceneMayHoldOtherElementsThanShots() throws Exception {
		File comic = tmp.newFolder("noted");
		FileUtils.copyDirectory(new File(SAMPLE), comic);
		File anime = new File(comic, AFAveComicReader.COMIC_FILE);
		String xml = FileUtils.readFileToString(anime, "UTF-8");
		FileUtils.writeStringToFile(anime, xml.replace("<scene sceneId=\"p1-s1\" sceneRect=\"0 0 1 0.5\">",
				"<scene sceneId=\"p1-s1\" sceneRect=\"0 0 1 0.5\">\n\t\t\t\t<note text=\"Landfall\"/>"), "UTF-8");
		MainPlayerGL player = start(comic.getPath(), true, null);
		assertFalse(player.isFinishing());
		assertEquals(9, renderer(player).getShotCount());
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
