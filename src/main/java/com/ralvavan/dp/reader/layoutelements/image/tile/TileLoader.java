package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Decodes the pictures of image elements on one background thread and hands them back on the UI
 * thread. stopAnyTask() drops what is pending (the reader calls it when it closes).
 */
public class TileLoader {

	/** Receives a decoded picture (null if it could not be read). */
	public interface Listener {
		public void onBitmapLoaded(String path, Bitmap bitmap);
	}

	private static TileLoader sInstance;

	private ExecutorService _executor = Executors.newSingleThreadExecutor();
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());

	public static synchronized TileLoader getInstance() {
		if (sInstance == null) {
			sInstance = new TileLoader();
		}
		return sInstance;
	}

	/**
	 * Decodes the file, subsampled so that its longest side is not beyond maxSize.
	 */
	public Future<?> load(final String path, final int maxSize, final Listener listener) {
		return _executor.submit(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
					sample *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				if (!Thread.currentThread().isInterrupted()) {
					_uiHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onBitmapLoaded(path, bitmap);
						}
					});
				}
			}
		});
	}

	public synchronized void stopAnyTask() {
		_executor.shutdownNow();
		_executor = Executors.newSingleThreadExecutor();
	}
}
