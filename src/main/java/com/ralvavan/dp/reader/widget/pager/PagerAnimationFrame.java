package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;

/**
 * Overlay of a long jump: it covers the reader with the preview of the destination page, lets
 * the jump happen beneath it, then fades away.
 */
public class PagerAnimationFrame extends ImageView {

    private static final long DURATION = 600L;

    public PagerAnimationFrame(Context context, AVEDocument document, int fromArticle, int fromPage, int fromPageInSpread, int toArticle, int toPage, int toPageInSpread) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        setScaleType(ScaleType.FIT_CENTER);
        Page target = document.getPage(context, toArticle, Math.max(0, toPage));
        if (target != null && target.getPreviewFilePath() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            setImageBitmap(BitmapFactory.decodeFile(target.getPreviewFilePath(), options));
        }
    }

    /**
     * Starts the frame; the listener is told when it starts and ends.
     */
    public void setAnimationListener(Animation.AnimationListener listener) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(DURATION);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setFillAfter(true);
        fade.setAnimationListener(listener);
        startAnimation(fade);
    }
}
