package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncImageViewTest {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	private Context _context;
	private final List<String> _events = new ArrayList<String>();
	private final AsyncImageView.OnImageViewLoadListener _listener = new AsyncImageView.OnImageViewLoadListener() {
		@Override
		public void onLoadingStarted(AsyncImageView imageView) {
			_events.add("started");
		}

		@Override
		public void onLoadingEnded(AsyncImageView imageView, Bitmap image) {
			_events.add("ended " + image.getWidth() + "x" + image.getHeight());
		}

		@Override
		public void onLoadingFailed(AsyncImageView imageView, Throwable throwable) {
			_events.add("failed");
		}

		@Override
		public void onImageAlreadyLoaded(AsyncImageView imageView) {
			_events.add("already");
		}
	};

	@Before
	public void setUp() {
		_context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		ImageLoader.CACHE_SDCARD_DIR_PATH = null;
	}

	private File writePng(File file, int width, int height) throws Exception {
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
		return file;
	}

	private AsyncImageView newView() {
		AsyncImageView view = new AsyncImageView(_context);
		view.setDefaultImageResource(R.drawable.avecomics_phone_cover_wait);
		view.setOnImageViewLoadListener(_listener);
		return view;
	}

	/** Lets the loader's thread finish and its result reach the main thread. */
	private void waitFor(int eventCount) throws InterruptedException {
		for (int i = 0; i < 500 && _events.size() < eventCount; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private boolean showsDefault(AsyncImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable != null && drawable.getConstantState() == _context.getResources().getDrawable(R.drawable.avecomics_phone_cover_wait).getConstantState();
	}

	private static Bitmap shownBitmap(AsyncImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void localImageLoadsInBackgroundThenComesFromTheMemoryCache() throws Exception {
		String path = writePng(_folder.newFile("cover.png"), 30, 40).getAbsolutePath();

		AsyncImageView view = newView();
		view.setUrl(path);
		// the default image shows while loading
		assertTrue(showsDefault(view));
		waitFor(2);
		assertEquals("[started, ended 30x40]", _events.toString());
		Bitmap loaded = shownBitmap(view);
		assertEquals(40, loaded.getHeight());
		assertEquals(path, view.getUrl());

		// another cell with the same cover shows it at once, without loading
		_events.clear();
		AsyncImageView other = newView();
		other.setUrl(path);
		assertEquals("[already]", _events.toString());
		assertSame(loaded, shownBitmap(other));

		// unbind lets go of the image; binding again takes it back from the cache
		other.unbind();
		assertNull(other.getDrawable());
		other.setUrl(path);
		assertSame(loaded, shownBitmap(other));

		// no url shows the default image
		other.setUrl(null);
		assertTrue(showsDefault(other));
	}

	@Test
	public void downloadedCoverIsReadFromTheCoverFolderAndProcessed() throws Exception {
		String url = "http://covers.example/metacomics/cover.php?id=7&height=120";
		File folder = _folder.newFolder("cover");
		ImageLoader.CACHE_SDCARD_DIR_PATH = folder.getAbsolutePath();
		writePng(new File(folder, MD5.getHashString(url)), 20, 30);

		AsyncImageView view = newView();
		ShadowImageProcessor processor = new ShadowImageProcessor();
		processor.setShadowSize(4);
		view.setImageProcessor(processor);
		view.setUrl(url);
		waitFor(2);

		assertEquals("[started, ended 28x38]", _events.toString());
		assertEquals(38, shownBitmap(view).getHeight());
	}

	@Test
	public void pausedViewLoadsWhenResumed_failureKeepsTheDefault() throws Exception {
		String path = writePng(_folder.newFile("paused.png"), 10, 10).getAbsolutePath();
		AsyncImageView view = newView();
		view.setPaused(true);
		view.setUrl(path);
		waitFor(1);
		assertTrue(_events.isEmpty());
		view.setPaused(false);
		waitFor(2);
		assertEquals("[started, ended 10x10]", _events.toString());

		_events.clear();
		view.setUrl(new File(_folder.getRoot(), "missing.png").getAbsolutePath());
		waitFor(2);
		assertEquals("[started, failed]", _events.toString());
		assertTrue(showsDefault(view));
	}
}
