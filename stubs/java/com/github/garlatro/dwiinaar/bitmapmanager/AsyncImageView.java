/*
 * Stand-in for the outside bitmap manager's AsyncImageView (com.github.garlatro.dwiinaar.bitmapmanager),
 * which no registry serves. Written from its callers (the reader's OldMenuBar and
 * AnimatedSliderItem): an ImageView showing a default drawable until the bitmap of its key comes
 * out of BitmapCache.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public class AsyncImageView extends ImageView implements BitmapCache.Listener {

	private final BitmapCache.Options mOptions = new BitmapCache.Options();
	private final Drawable mDefault;
	private BitmapCache.Key mKey;

	public AsyncImageView(Context context, int defaultResId) {
		this(context, context.getResources().getDrawable(defaultResId));
	}

	public AsyncImageView(Context context, Drawable defaultDrawable) {
		super(context);
		mDefault = defaultDrawable;
		setImageDrawable(defaultDrawable);
	}

	public void setImageFile(File file) {
		load(BitmapCache.getKey(file));
	}

	public void load(BitmapCache.Key key) {
		if (key.equals(mKey)) {
			return;
		}
		if (mKey != null) {
			BitmapCache.unsubscribe(mKey, this);
		}
		mKey = key;
		setImageDrawable(mDefault);
		BitmapCache.subscribe(key, this);
		mOptions.mCancel = false;
		BitmapCache.asyncDecode(key, mOptions);
	}

	@Override
	public void onBitmapLoaded(final BitmapCache.Key key, final Bitmap value) {
		post(new Runnable() {
			@Override
			public void run() {
				if (key.equals(mKey)) {
					setImageBitmap(value);
				}
			}
		});
	}

	@Override
	public void onBitmapEvicted(final BitmapCache.Key key, boolean complete, Bitmap oldValue, Bitmap newValue) {
		if (complete) {
			post(new Runnable() {
				@Override
				public void run() {
					if (key.equals(mKey)) {
						setImageDrawable(mDefault);
					}
				}
			});
		} else if (newValue != null) {
			onBitmapLoaded(key, newValue);
		}
	}

	@Override
	public void onBitmapDecodingError(BitmapCache.Key key, Throwable e) {
		onBitmapEvicted(key, true, null, null);
	}
}
