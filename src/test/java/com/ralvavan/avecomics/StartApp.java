package com.ralvavan.avecomics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.stubserver.StoreServer;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The program's start under Robolectric (README: "Start"): the stand-in store server first, then the manifest's
 * launcher activity with a plain MAIN/LAUNCHER intent on a phone or a tablet screen (StartApp#phone, #tablet),
 * following each activity that the code starts. Leaves target/start-<screen>.png and prints the visible texts.
 * StartApp#reader opens the document reader on a document folder.
 * Not part of the test suite (surefire leaves it out); run with -Dtest=StartApp#phone (or #tablet).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final String PHONE = "w360dp-h640dp-normal-port-xhdpi";
	private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";

	@Test
	@Config(qualifiers = PHONE)
	public void phone() throws Exception {
		start("phone");
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tablet() throws Exception {
		start("tablet");
	}

	/** The reader's start: its own activity, with an intent that names a document folder (-Ddocument=..., else the sample). */
	@Test
	@Config(qualifiers = PHONE)
	public void reader() throws Exception {
		File document = new File("target/start-reader-document"); // the reader writes into its document folder: a copy
		FileUtils.deleteDirectory(document);
		FileUtils.copyDirectory(new File(System.getProperty("document", "src/test/resources/reader/sample")), document);
		ShadowChoreographer.setPaused(true); // frames only as the clock moves, as on a device: a page may animate for ever
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
				.putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, document.getAbsolutePath());
		Activity shown = open(intent);
		settle(40);
		show("reader", shown);
	}

	private void start(String screen) throws Exception {
		StoreServer.startOnce();
		ShadowViewConfiguration.setHasPermanentMenuKey(false); // a phone of today: no menu key, the app shows its own menu

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

		Activity shown = open(launch);
		for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null && next.getComponent() != null; ) {
			shown = open(next);
		}
		settle(40);

		show(screen, shown);
	}

	private void show(String screen, Activity shown) throws Exception {
		View root = shown.getWindow().getDecorView();
		View overlayClose = root.findViewWithTag("RemoveMe"); // the first start's "what's new" overlay: closed as a user would
		if (overlayClose != null && overlayClose.isShown()) {
			overlayClose.performClick();
			settle(20);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + screen + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + shown.getClass().getName() + " -> " + png.getAbsolutePath());
		printTexts(root);
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle(20);
		return activity;
	}

	/** Lets background work (network, database) finish and its results reach the main thread. */
	private void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
