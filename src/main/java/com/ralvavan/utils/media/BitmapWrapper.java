package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.Task;

import java.io.IOException;
import java.io.InputStream;

/**
 * A bitmap decoded in the background from a resource or a file of the issue, down-sampled so that
 * neither side exceeds the max size. {@link #preload()} starts the decoding; {@link #load()} asks for
 * the bitmap, which reaches the listener on the main thread as soon as it is ready.
 * {@link #unload()} drops it (a later load decodes again), {@link #destroy()} also drops the listener.
 */
public class BitmapWrapper {

	public interface BitmapWrapperListener {
		void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap);

		void onInvalidBitmap(BitmapWrapper wrapper, Throwable error);
	}

	private final Context _context;
	private BitmapWrapperListener _listener;
	private int _resId;
	private String _filePath;
	private int _maxSize = -1;

	private Bitmap _bitmap;
	private DecodeTask _task;
	private boolean _deliver;

	public BitmapWrapper(Context context, int resId, BitmapWrapperListener listener) {
		this(context, listener);
		_resId = resId;
	}

	public BitmapWrapper(Context context, String filePath, BitmapWrapperListener listener) {
		this(context, listener);
		_filePath = filePath;
	}

	/**
	 * A wrapper with no source yet: {@link #reuse(int)} gives it one.
	 */
	public BitmapWrapper(Context context, BitmapWrapperListener listener) {
		_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		_listener = listener;
	}

	/**
	 * @param maxSize largest width or height of the bitmap, in pixels; none when negative
	 */
	public BitmapWrapper setMaxSize(int maxSize) {
		_maxSize = maxSize;
		return this;
	}

	public void preload() {
		if (_bitmap == null && _task == null && hasSource()) {
			_task = new DecodeTask();
			_task.execute();
		}
	}

	public void load() {
		_deliver = true;
		if (_bitmap != null)
			deliver(_bitmap, null);
		else
			preload();
	}

	public void unload() {
		_deliver = false;
		if (_task != null)
			_task.cancel();
		_task = null;
		_bitmap = null;
	}

	public void destroy() {
		unload();
		_listener = null;
	}

	public boolean loaded() {
		return _bitmap != null;
	}

	public Bitmap get() {
		return _bitmap;
	}

	/**
	 * Takes another resource as source; the current bitmap is dropped.
	 */
	public void reuse(int resId) {
		unload();
		_resId = resId;
		_filePath = null;
	}

	private boolean hasSource() {
		return _filePath != null || _resId != 0;
	}

	private void deliver(Bitmap bitmap, Throwable error) {
		if (_listener == null)
			return;
		if (bitmap != null)
			_listener.onValidBitmap(this, bitmap);
		else
			_listener.onInvalidBitmap(this, error);
	}

	private Bitmap decode() throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(options);
		int size = Math.max(options.outWidth, options.outHeight);
		if (size <= 0)
			throw new IOException("Not an image: " + (_filePath != null ? _filePath : "resource " + _resId));
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Halves while the next halving still stays at or over the max size, then scales the rest.
		while (_maxSize > 0 && size / (options.inSampleSize * 2) >= _maxSize)
			options.inSampleSize *= 2;
		Bitmap bitmap = decode(options);
		if (bitmap == null)
			throw new IOException("Can't decode " + (_filePath != null ? _filePath : "resource " + _resId));
		size = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (_maxSize > 0 && size > _maxSize) {
			float scale = (float) _maxSize / size;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	private Bitmap decode(BitmapFactory.Options options) throws IOException {
		if (_filePath == null)
			return BitmapFactory.decodeResource(_context.getResources(), _resId, options);
		InputStream stream = InputStreamFactory.getInstance().createInputStream(_filePath);
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}
	}

	private class DecodeTask extends Task<Void, Bitmap> {
		private Throwable _error;

		DecodeTask() {
			super(null);
		}

		@Override
		public Bitmap doInBackground() {
			try {
				return decode();
			} catch (Throwable e) {
				_error = e;
				return null;
			}
		}

		@Override
		public void postExecute(Bitmap result) {
			// A task replaced by unload or reuse gives nothing.
			if (_task != this)
				return;
			_task = null;
			_bitmap = result;
			if (_deliver || result == null)
				deliver(result, _error);
		}
	}
}
