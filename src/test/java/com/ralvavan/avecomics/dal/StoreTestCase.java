package com.ralvavan.avecomics.dal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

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
import java.util.Hashtable;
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
