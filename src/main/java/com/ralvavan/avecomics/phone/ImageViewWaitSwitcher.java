/*
 * Stacks two centred image views: child 0 shows a fixed wait image and child 1 takes the loaded
 * bitmap. setImageBitmap fades across to child 1, while reset returns to child 0 without animation
 * and clears the bitmap.
 */
package com.ralvavan.avecomics.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.animation.Animations;

/**
 * This view switches between an image which may be null and a wait image
 */
public class ImageViewWaitSwitcher extends ViewSwitcher {

    private ImageView _waitingImageView;
    private ImageView _newImageView;

    public ImageViewWaitSwitcher(Context context) {
        super(context);

        buildUI();
    }

    protected void buildUI() {

        _waitingImageView = new ImageView(getContext());
        _waitingImageView.setImageResource(R.drawable.avecomics_phone_cover_wait);
        _newImageView = new ImageView(getContext());

        FrameLayout.LayoutParams waitingParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        waitingParams.gravity = Gravity.CENTER;
        // The indices fix the order that reset and setImageBitmap rely on: index 0 is the wait
        // view and index 1 is the image view.
        addView(_waitingImageView, 0, waitingParams);

        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        newParams.gravity = Gravity.CENTER;
        addView(_newImageView, 1, newParams);
    }

    @Override
    public void reset() {
        // ViewSwitcher.reset hides both children, so setDisplayedChild(0) below then shows only
        // the wait image.
        super.reset();

        setInAnimation(null);
        setDisplayedChild(0);
        // Drops the old bitmap so it cannot reappear the next time child 1 is shown.
        _newImageView.setImageBitmap(null);
    }

    public void setImageBitmap(Bitmap bm) {

        // reset removes the in-animation, so both animations are set again on each call before
        // switching, which makes every change fade.
        setInAnimation(Animations.getInAlphaAnimation());
        setOutAnimation(Animations.getOutAlphaAnimation());

        _newImageView.setImageBitmap(bm);

        setDisplayedChild(1);
    }

}
