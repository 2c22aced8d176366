package com.ralvavan.playerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.playeranime.MainPlayerGL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreenActivityTest {

	// a sample comic of the stand-in server: three solid pages, red, green and blue
	private static final String SAMPLE = "stubs/server/data/comics/102";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static PlayerScreenActivity start(String path, String userId) {
		Intent intent = new Intent().putExtra("AvePath", path);
		if (userId != null) intent.putExtra("UserID", userId);
		return Robolectric.buildActivity(PlayerScreenActivity.class, intent).setup().get();
	}

	/** The player's view, its content. */
	private static View page(PlayerScreenActivity player) {
		return ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static int centrePixel(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
	}

	private static void tap(View view, float x) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	@Test
	public void showsPageAfterPage_andLeavesAfterTheLast() {
		PlayerScreenActivity player = start(SAMPLE, "reader@example.com");
		View view = page(player);
		float right = view.getWidth() * 0.8f;
		assertEquals(0xB83C30, centrePixel(view));

		tap(view, right);
		assertEquals(0x30A84C, centrePixel(view));
		tap(view, view.getWidth() * 0.2f);
		assertEquals(0xB83C30, centrePixel(view));

		tap(view, right);
		tap(view, right);
		assertEquals(0x3C40B8, centrePixel(view)); // the last of three pages
		assertFalse(player.isFinishing());
		tap(view, right);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
	}

	@Test
	public void theEndOfAPreviewAsksToBuy() {
		PlayerScreenActivity player = start(SAMPLE + "/preview", null);
		View view = page(player);
		assertFalse(player.isFinishing());
		tap(view, view.getWidth() * 0.8f); // its only page
		assertEquals(MainPlayerGL.RESULT_BUY, shadowOf(player).getResultCode());
	}

	@Test
	public void missingOrBrokenComicsGiveTheErrorCodes() throws Exception {
		PlayerScreenActivity player = start(new File(tmp.getRoot(), "nothing").getPath(), null);
		assertTrue(player.isFinishing());
		assertEquals(MainPlayerGL.RESULT_AVEFOLDER_NOT_FOUND, shadowOf(player).getResultCode());

		player = start(tmp.newFolder("empty").getPath(), null);
		assertEquals(MainPlayerGL.RESULT_COMICINFO_NOT_FOUND, shadowOf(player).getResultCode());

		// a cinematic whose page has no reference leaves nothing to show
		File broken = tmp.newFolder("broken");
		FileWriter writer = new FileWriter(new File(broken, AveComicReader.COMIC_FILE));
		writer.write("<comic><cinematic type=\"Phone\"><page pageID=\"p9\"/></cinematic></comic>");
		writer.close();
		player = start(broken.getPath(), null);
		assertEquals(MainPlayerGL.RESULT_ERROR, shadowOf(player).getResultCode());
	}
}
