package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.ImageProcessor;

import java.util.concurrent.Future;

/**
 * ImageView showing the image of a url (web or local file), loaded in the background through
 * ImageLoader. The default image shows until the image is there; a url already in the memory cache
 * shows at once. While paused, no new load starts: it starts when the view is resumed.
 */
public class AsyncImageView extends ImageView {

	public interface OnImageViewLoadListener {
		void onLoadingStarted(AsyncImageView imageView);

		void onLoadingEnded(AsyncImageView imageView, Bitmap image);

		void onLoadingFailed(AsyncImageView imageView, Throwable throwable);

		void onImageAlreadyLoaded(AsyncImageView imageView);
	}

	private static ImageLoader sImageLoader;

	private String _url;
	private Bitmap _bitmap;
	private int _defaultResId;
	private ImageProcessor _imageProcessor;
	private boolean _paused;
	private Future<?> _request;
	private ImageLoader.ImageLoaderCallback _requestCallback;
	private OnImageViewLoadListener _listener;

	public AsyncImageView(Context context) {
		super(context);
		setUrl(null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUrl(null);
	}

	private ImageLoader getImageLoader() {
		if (sImageLoader == null) {
			sImageLoader = new ImageLoader(getContext());
		}
		return sImageLoader;
	}

	public String getUrl() {
		return _url;
	}

	/**
	 * Shows the image of the url; null or empty shows the default image.
	 */
	public void setUrl(String url) {
		if (_bitmap != null && url != null && url.equals(_url)) {
			if (_listener != null) {
				_listener.onImageAlreadyLoaded(this);
			}
			return;
		}

		cancelRequest();
		_url = url;
		_bitmap = null;

		if (url == null || url.length() == 0) {
			setDefaultImage();
			return;
		}

		Bitmap cached = getImageLoader().getCachedBitmap(url, _imageProcessor);
		if (cached != null) {
			showBitmap(cached);
			if (_listener != null) {
				_listener.onImageAlreadyLoaded(this);
			}
		} else {
			setDefaultImage();
			if (!_paused) {
				reload();
			}
		}
	}

	public void setPaused(boolean paused) {
		_paused = paused;
		if (!paused && _bitmap == null && _request == null && _url != null && _url.length() != 0) {
			reload();
		}
	}

	public void setDefaultImageResource(int resId) {
		_defaultResId = resId;
		if (_bitmap == null) {
			setDefaultImage();
		}
	}

	public void setImageProcessor(ImageProcessor imageProcessor) {
		_imageProcessor = imageProcessor;
	}

	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		_listener = listener;
	}

	/**
	 * Stops the current load and lets go of the image; setUrl shows it again.
	 */
	public void unbind() {
		cancelRequest();
		_bitmap = null;
		setImageDrawable(null);
	}

	private void reload() {
		// Each request has its own callback, so a request replaced meanwhile is ignored
		_requestCallback = new ImageLoader.ImageLoaderCallback() {
			@Override
			public void onImageLoadingStarted(ImageLoader loader) {
				if (_listener != null) {
					_listener.onLoadingStarted(AsyncImageView.this);
				}
			}

			@Override
			public void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap) {
				if (_requestCallback == this) {
					_request = null;
					_requestCallback = null;
					showBitmap(bitmap);
					if (_listener != null) {
						_listener.onLoadingEnded(AsyncImageView.this, bitmap);
					}
				}
			}

			@Override
			public void onImageLoadingFailed(ImageLoader loader, Throwable exception) {
				if (_requestCallback == this) {
					_request = null;
					_requestCallback = null;
					if (_listener != null) {
						_listener.onLoadingFailed(AsyncImageView.this, exception);
					}
				}
			}
		};
		_request = getImageLoader().loadImage(_url, _requestCallback, _imageProcessor);
	}

	private void cancelRequest() {
		if (_request != null) {
			_request.cancel(false);
			_request = null;
		}
		_requestCallback = null;
	}

	private void showBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
		setImageBitmap(bitmap);
	}

	private void setDefaultImage() {
		if (_defaultResId != 0) {
			setImageResource(_defaultResId);
		} else {
			setImageDrawable(null);
		}
	}
}
