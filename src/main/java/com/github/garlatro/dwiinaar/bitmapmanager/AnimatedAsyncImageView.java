/*
 * A FrameLayout that shows a placeholder ImageView until a bitmap, decoded asynchronously through
 * BitmapCache, is ready for a second ImageView stacked on top of it. Callers pick a source with
 * load or the setImage methods, which subscribe this view as the listener for a key and request a
 * decode. BitmapCache callbacks then swap the placeholder for the result, either at once or with a
 * 250 ms cross-fade. dKey is the state shared by requests, callbacks and lifecycle hooks:
 * detaching pauses and unsubscribes, while reattaching or drawing without an image requests the
 * decode again. View changes made from callbacks run inline on the main thread and are posted from
 * any other thread.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.framework.R;

import java.io.File;
import java.net.URL;

public class AnimatedAsyncImageView extends FrameLayout implements BitmapCache.Listener {
    /**
     * A single options object serves every decode of this view; its mCancel flag is reset before
     * each asyncDecode, and pause asks it to cancel.
     */
    protected final BitmapCache.Options dOptions = new BitmapCache.Options();
    protected ImageView dDefault;
    protected ImageView dImage;
    /**
     * The key currently shown or awaited; null before the first load and after a decoding error.
     */
    protected BitmapCache.Key dKey;
    /**
     * Uptime in milliseconds at the last load(key), used to choose between an instant swap and a
     * fade.
     */
    protected long _loadingStart;

    public AnimatedAsyncImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedAsyncImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // buildUI must run before setDefaultDrawable, because it creates dDefault.
        buildUI();

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DwiinaarAsyncImageView, defStyle, 0);
        setDefaultDrawable(typedArray.getDrawable(R.styleable.DwiinaarAsyncImageView_loadingDrawable));
        typedArray.recycle();
    }

    private void buildUI() {
        // Adding dImage second places it above dDefault, so a loaded image covers the placeholder.
        addView(dDefault = new ImageView(getContext()));
        addView(dImage = new ImageView(getContext()));
        // FrameLayout does not draw by default; enabling drawing lets onDraw retry a pending
        // decode.
        setWillNotDraw(false);
    }

    public void setDefaultDrawable(final Drawable drawable) {
        dDefault.setImageDrawable(drawable);
    }

    public void setDefaultDrawableRessource(final int resid) {
        setDefaultDrawable(getContext().getResources().getDrawable(resid));
    }

    /**
     * Protected so subclasses can change how a decoded bitmap becomes a drawable.
     */
    protected Drawable transformDrawable(Bitmap value) {
        return new BitmapDrawable(getResources(), value);
    }

    @Override
    public void onBitmapLoaded(final BitmapCache.Key key, final Bitmap value) {
        // Results for any key other than the current one are dropped, so a late decode of an old
        // source never replaces a newer one.
        if (key.equals(dKey)) {
            final Runnable todo;
            // More than 5 ms since load means the bitmap was not ready at once: a result 2 ms
            // after load appears instantly, while one 300 ms later fades in.
            if (SystemClock.uptimeMillis() - _loadingStart > 5) {
                todo = new Runnable() {
                    @Override
                    public void run() {
                        // Resets both views and cancels any running placeholder fade before the
                        // new image is set.
                        fallbackToDefault();
                        dImage.setImageDrawable(transformDrawable(value));
                        onDrawableVisible(dKey, dImage.getDrawable(), dImage);
                        // The image starts transparent over an opaque placeholder, then both
                        // animate for 250 ms in opposite directions.
                        dImage.setAlpha(0f);
                        dDefault.setAlpha(1f);
                        dImage.setVisibility(View.VISIBLE);
                        dImage.animate().alpha(1f).setDuration(250).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                dImage.clearAnimation();
                            }
                        });
                        dDefault.animate().alpha(0f).setDuration(250).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                // The placeholder is hidden only once its fade has finished.
                                dDefault.setVisibility(GONE);
                                dDefault.clearAnimation();
                            }
                        });
                    }
                };
            } else {
                todo = new Runnable() {
                    @Override
                    public void run() {
                        fallbackToDefault();
                        dImage.setImageDrawable(transformDrawable(value));
                        onDrawableVisible(dKey, dImage.getDrawable(), dImage);
                        dImage.setVisibility(View.VISIBLE);
                        dDefault.setVisibility(GONE);
                    }
                };
            }
            // Callbacks may arrive off the main thread, so the update is posted to this view's
            // queue there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                todo.run();
            } else {
                post(todo);
            }
        }
    }

    @Override
    public void onBitmapEvicted(final BitmapCache.Key key, final boolean complete, final Bitmap oldValue, final Bitmap newValue) {
        // A complete eviction returns to the placeholder; a replacement bitmap goes through
        // onBitmapLoaded and usually fades, since _loadingStart is old by then.
        if (complete) {
            fallbackToDefault();
        } else if (newValue != null) {
            onBitmapLoaded(key, newValue);
        }
    }

    @Override
    public void onBitmapDecodingError(final BitmapCache.Key key, final Throwable e) {
        fallbackToDefault();
        // Clearing dKey stops onDraw from requesting the failed decode again on every frame.
        dKey = null;
    }

    /**
     * Stops the current request and shows the placeholder but keeps dKey, so a later load() can
     * resume the same source.
     */
    public void pause() {
        BitmapCache.cancelPending(dKey);
        dOptions.requestCancelDecode();
        if (dKey != null) {
            BitmapCache.unsubscribe(dKey, this);
        }
        fallbackToDefault();
    }

    public void load() {
        // dKey is cleared before load(key) because load(key) ignores a key equal to dKey; clearing
        // forces a fresh subscribe and decode.
        if (dKey != null) {
            final BitmapCache.Key key = dKey;
            BitmapCache.unsubscribe(key, this);
            dKey = null;
            load(key);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that still holds its image keeps it instead of reloading.
        if (dImage.getDrawable() == null)
            load();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        pause();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        load();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // A key with no drawable means the decode is pending or was cancelled; mCancel is reset so
        // an earlier pause does not stop this request.
        if (dImage.getDrawable() == null && dKey != null) {
            dOptions.mCancel = false;
            // if not loaded, start again
            BitmapCache.asyncDecode(dKey, dOptions);
        }
    }

    public void load(final BitmapCache.Key key) {
        // Loading the same key again does nothing, so repeated calls with one source do not
        // restart the decode.
        if (!key.equals(dKey)) {
            if (dKey != null) {
                BitmapCache.unsubscribe(dKey, this);
            }
            fallbackToDefault();

            dKey = key;
            // Subscribing comes before asyncDecode so the listener is registered before any result
            // for the key is reported.
            BitmapCache.subscribe(key, this);

            _loadingStart = SystemClock.uptimeMillis();

            dOptions.mCancel = false;
            BitmapCache.asyncDecode(key, dOptions);
        }
    }

    public void setImageFile(final File file) {
        load(BitmapCache.getKey(file));
    }

    public void setImageURL(final URL url) {
        load(BitmapCache.getKey(url));
    }

    public void setImageResource(final int resId) {
        load(BitmapCache.getKey(getContext(), resId));
    }

    private void fallbackToDefault() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            innerFallbackToDefault();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    innerFallbackToDefault();
                }
            });
        }
    }

    private void innerFallbackToDefault() {
        dImage.setVisibility(GONE);
        // A null drawable is the "not loaded" signal read by onDraw, onAttachedToWindow and the
        // getters below.
        dImage.setImageDrawable(null);
        // Cancelling the fade lets a half-faded placeholder return fully opaque.
        dDefault.animate().cancel();
        dDefault.setAlpha(1f);
        dDefault.setVisibility(VISIBLE);
    }

    /**
     * Empty hook, called each time a loaded drawable is placed in dImage and before any fade
     * starts.
     */
    public void onDrawableVisible(final BitmapCache.Key key, final Drawable drawable, final View view) {

    }

    /**
     * Returns the loaded drawable if there is one, otherwise the placeholder's; the two methods
     * below choose their view the same way.
     */
    public Drawable getImageDrawable() {
        return dImage.getDrawable() != null ? dImage.getDrawable() : dDefault.getDrawable();
    }

    public Matrix getImageMatrix() {
        return dImage.getDrawable() != null ? dImage.getImageMatrix() : dDefault.getImageMatrix();
    }

    @TargetApi(16)
    public float getImageAlpha() {
        return dImage.getDrawable() != null ? dImage.getAlpha() : dDefault.getAlpha();
    }
}
