/*
 * Browse bar with a horizontally scrolling strip of first-page thumbnails, one per article.
 * buildUI creates one empty, tagged ImageView per article, then loadThumbnails decodes the images
 * on a worker thread and posts each one to its view. Each view's tag holds its article index,
 * which both the tap handler and isAtArticle use, so the strip order can be reversed for
 * right-to-left documents without changing them. isAtArticle frames the current article in the
 * selected colour and scrolls it to the centre.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * Browse bar showing a strip with the first page of every article. A tap goes to the article;
 * the current article is framed.
 */
public class SpreadBar extends BrowseBar {

    protected AVEDocument _doc;
    protected SpreadBarDescription _description;
    protected boolean _RTL;
    protected HorizontalScrollView _scrollView;
    protected LinearLayout _strip;
    /**
     * Frame colour of the current article; white unless a description supplies one.
     */
    protected int _selectedColor = Color.WHITE;

    public SpreadBar(Context context, AVEDocument doc, SpreadBarDescription description, boolean RTL) {
        super(context);
        _doc = doc;
        _description = description;
        _RTL = RTL;
        setOrientation(HORIZONTAL);
        // Without a description the bar uses a translucent black background and the defaults.
        if (description != null) {
            setBackgroundColor(description.getBackgroundColor());
            _selectedColor = description.getColor();
        } else {
            setBackgroundColor(0xCC000000);
        }
        buildUI();
    }

    protected void buildUI() {
        _scrollView = new HorizontalScrollView(getContext());
        _scrollView.setHorizontalScrollBarEnabled(false);
        _strip = new LinearLayout(getContext());
        _strip.setOrientation(HORIZONTAL);
        _strip.setGravity(Gravity.CENTER_VERTICAL);
        _scrollView.addView(_strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(_scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final int count = _doc.getArticles().size();
        final int padding = Pixels.convertDipsToPixels(3);
        for (int i = 0; i < count; i++) {
            // Right-to-left documents start the strip on the right.
            final int article = _RTL ? count - 1 - i : i;
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumb.setPadding(padding, padding, padding, padding);
            // The tag is the article index, not the child position, so lookups stay correct in
            // either direction.
            thumb.setTag(article);
            thumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before a listener is set do nothing.
                    if (_browseBarListener != null) {
                        _browseBarListener.goToArticle(article);
                    }
                }
            });
            _strip.addView(thumb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Thumbnails load only after every child exists, since the loader walks the strip's
        // children.
        loadThumbnails();
    }

    /**
     * Decodes the thumbnails off the UI thread and shows each one when it is ready.
     */
    protected void loadThumbnails() {
        final Context context = getContext();
        // Target height in dips from the description, or 44 dips when there is none.
        final int height = Pixels.convertDipsToPixels(_description != null ? _description.getHeight() : 44);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < _strip.getChildCount(); i++) {
                    final ImageView thumb = (ImageView) _strip.getChildAt(i);
                    // Page 0 is the first page of the article named by the tag.
                    Page page = _doc.getPage(context, (Integer) thumb.getTag(), 0);
                    String path = page.getThumbnailFilePath();
                    // Falls back to the preview image when the page has no thumbnail path.
                    if (TextUtils.isEmpty(path)) {
                        path = page.getPreviewFilePath();
                    }
                    final Bitmap bitmap = decode(path, height);
                    // A thumbnail that cannot be decoded leaves its view empty but still tappable.
                    if (bitmap != null) {
                        // The bitmap is set through post, so the view is changed on the UI thread.
                        thumb.post(new Runnable() {
                            @Override
                            public void run() {
                                thumb.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        }, "SpreadBar thumbnails").start();
    }

    /**
     * Decodes the first file of a path (spreads list several, ';'-separated) at about the given
     * height; null when there is none.
     */
    private static Bitmap decode(String path, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Only the first file of a ';'-separated spread path is decoded.
        String file = path.split(";")[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the image would still be at least the target height after
        // one more halving: a 600-pixel-high file with height 88 goes 1, 2, 4 and stops at 4
        // because 600 / 8 = 75, giving 150 pixels.
        while (height > 0 && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    @Override
    public void isAtArticle(int articleIndex) {
        for (int i = 0; i < _strip.getChildCount(); i++) {
            View thumb = _strip.getChildAt(i);
            // Compares each view's tag, so the right view is found whatever the strip order.
            boolean current = ((Integer) thumb.getTag()) == articleIndex;
            // Every other view's frame is cleared, so only one article is framed at a time.
            thumb.setBackgroundColor(current ? _selectedColor : Color.TRANSPARENT);
            if (current) {
                final View target = thumb;
                _scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls so the thumbnail sits centred: with its left at 600, a 400-pixel
                        // viewport and a 100-pixel thumbnail, the scroll goes to 600 - 150 = 450.
                        _scrollView.smoothScrollTo(target.getLeft() - (_scrollView.getWidth() - target.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    /**
     * Shown on its own, the bar fades in.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(250);
        startAnimation(fadeIn);
    }

    /**
     * For hosts that animate the bar themselves: attaches it without the fade-in.
     */
    public void superclassOnAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
