package com.ralvavan.utils.greendroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images in the background from a local file (a path or a file:// url) or from the web, and
 * keeps the processed bitmaps in the app-wide BitmapCache. Downloaded images are also kept as files
 * in CACHE_SDCARD_DIR_PATH, when it is set, so they are read from there next time.
 */
public class ImageLoader
{
	/**
	 * Folder of the downloaded images; null keeps them in memory only.
	 */
	public static String CACHE_SDCARD_DIR_PATH = null;

	public interface ImageLoaderCallback
	{
		void onImageLoadingStarted(ImageLoader loader);

		void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap);

		void onImageLoadingFailed(ImageLoader loader, Throwable exception);
	}

	private static final int CONNECT_TIMEOUT = 20000;
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	private final Context _context;

	public ImageLoader(Context context)
	{
		_context = context.getApplicationContext();
	}

	private static String getCacheKey(String url, ImageProcessor processor)
	{
		return processor == null ? url : url + "#" + processor.getProcessId();
	}

	/**
	 * The bitmap already in memory for this url and processor, or null.
	 */
	public Bitmap getCachedBitmap(String url, ImageProcessor processor)
	{
		return BitmapCache.getInstance(_context).get(getCacheKey(url, processor));
	}

	/**
	 * Starts loading; the callback is called on the main thread. Cancelling the returned future
	 * stops a load that has not run yet.
	 */
	public Future<?> loadImage(final String url, final ImageLoaderCallback callback, final ImageProcessor processor)
	{
		callback.onImageLoadingStarted(this);
		return sExecutor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bitmap = null;
				Throwable error = null;
				try
				{
					bitmap = readBitmap(url);
					if (processor != null)
					{
						bitmap = processor.processImage(bitmap);
					}
					BitmapCache.getInstance(_context).put(getCacheKey(url, processor), bitmap);
				}
				catch (Throwable e)
				{
					error = e;
				}

				final Bitmap loaded = bitmap;
				final Throwable failure = error;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (failure == null)
						{
							callback.onImageLoadingEnded(ImageLoader.this, loaded);
						}
						else
						{
							callback.onImageLoadingFailed(ImageLoader.this, failure);
						}
					}
				});
			}
		});
	}

	private static Bitmap readBitmap(String url) throws IOException
	{
		String path = null;
		if (url.startsWith("file:"))
		{
			path = Uri.parse(url).getPath();
		}
		else if (url.startsWith("/"))
		{
			path = url;
		}
		if (path != null)
		{
			return decodeFile(new File(path));
		}

		File cacheFile = null;
		if (CACHE_SDCARD_DIR_PATH != null)
		{
			cacheFile = new File(CACHE_SDCARD_DIR_PATH, MD5.getHashString(url));
			if (cacheFile.exists())
			{
				try
				{
					return decodeFile(cacheFile);
				}
				catch (IOException e)
				{
					// A broken file is downloaded again
					cacheFile.delete();
				}
			}
		}

		byte[] data = download(url);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null)
		{
			throw new IOException("Not an image: " + url);
		}
		if (cacheFile != null)
		{
			writeCacheFile(cacheFile, data);
		}
		return bitmap;
	}

	private static Bitmap decodeFile(File file) throws IOException
	{
		Bitmap bitmap;
		InputStream in = new FileInputStream(file);
		try
		{
			bitmap = BitmapFactory.decodeStream(in);
		}
		finally
		{
			in.close();
		}
		if (bitmap == null)
		{
			throw new IOException("Cannot decode " + file);
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(CONNECT_TIMEOUT);
		try
		{
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static void writeCacheFile(File cacheFile, byte[] data)
	{
		// Written aside then renamed, so a reader never sees half a file
		File dir = cacheFile.getParentFile();
		File tmp = new File(dir, cacheFile.getName() + ".tmp");
		try
		{
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(tmp);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
			if (!tmp.renameTo(cacheFile))
			{
				tmp.delete();
			}
		}
		catch (IOException e)
		{
			// The image is still shown; only the disk copy is missing
			tmp.delete();
		}
	}
}
