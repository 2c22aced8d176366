package com.ralvavan.avecomics.dal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.soloader.SoLoader;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.web.AFDownloadingService;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.stubserver.StoreServer;
import com.ralvavan.utils.EncodeUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the data-layer tests: the store server stand-in runs (its data reloaded for each test),
 * the app's singletons start empty as in a new process, and an activity stands for the screen that
 * calls the data layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestCase.TestApplication.class)
// the JDK's TLS (client and stand-in server) with the JDK's providers, as Conscrypt's EC parameters break it
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class StoreTestCase {

	/** The app's application class, with the set-up the test host needs. */
	public static class TestApplication extends AFApplication {
		@Override
		public void onCreate() {
			// Fresco's native library loader finds no library folder under Robolectric
			SoLoader.setInTestMode();
			// each test starts on its own storage, as a new install
			AFPathConstants.PATH_WORKING_DIRECTORY = Environment.getExternalStorageDirectory() + "/AveComics";
			super.onCreate();
			// Fresco's native memory library does not load in the test JVM: images go through heap memory
			Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
					.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).setImageDecoder(new ImageDecoder() {
						// Robolectric's plain BitmapFactory does not decode into Fresco's pooled bitmaps
						@Override
						public CloseableImage decode(EncodedImage image, int length, QualityInfo quality, ImageDecodeOptions options) {
							return new CloseableStaticBitmap(BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0);
						}
					}).build());
		}
	}

	protected static final String READER = "reader@mail.example";
	protected static final String READER_PASSWORD = "secret";

	protected Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSAXParserFactory.class.getName());
		StoreServer.startOnce();
	}

	@Before
	public void newProcess() throws Exception {
		StoreServer.startOnce().reset();
		clear(AFAccountManager.class, "_instance");
		clear(AFStoreDataManager.class, "_instance");
		clear(AFInAppManagerFactory.class, "_instance");
		clear(AFMemoryManager.class, "mInstance");
		AFStoreDataManager.languages = new Hashtable<>();
		AFDownloadingService.serviceStarted = false;
		AFDownloadingService.myPool = null;
		AFDownloadingService.tmpToRun.clear();
		AFDownloadingService.currentDownloadedComics = new Hashtable<>();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void clear(Class<?> c, String staticField) throws Exception {
		Field f = c.getDeclaredField(staticField);
		f.setAccessible(true);
		f.set(null, null);
	}

	protected AFStoreDataManager dataManager() {
		return AFAppUtils.getStoreDataManager(activity);
	}

	protected AFStoreDataManager updateCatalogue() {
		AFStoreDataManager dm = dataManager();
		assertTrue("catalogue update", dm.update(activity));
		return dm;
	}

	protected void signIn(String email, String password) {
		assertTrue("sign-in of " + email, AFAccountManager.getInstance().login(activity, email, EncodeUtils.md5(password)));
	}

	protected String sessionId() {
		return AFAccountManager.getInstance().getUserAccount().getSessionID();
	}

	/** Lets background work (network, database) finish and its results reach the main thread. */
	protected static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	protected static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	protected static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		collect(v, type, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (!v.isShown()) {
			return;
		}
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : find(v, TextView.class)) {
			sb.append('[').append(t.getText()).append(']');
		}
		return sb.toString();
	}

	/** Runs the main looper until the condition holds (answers posted from other threads). */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
