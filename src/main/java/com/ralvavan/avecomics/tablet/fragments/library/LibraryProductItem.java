/*
 * Pager cell that shows one comic cover. It is a vertical layout holding a single bottom-fitted
 * image view with side padding, a waiting placeholder and a shelf-shadow image processor.
 * updateModel stores the comic and loads its high-quality cover path. bindAllResources loads the
 * same path again for the stored model, and unbindAllResources clears the displayed bitmap, so a
 * cover can be released and restored without a new model.
 */
package com.ralvavan.avecomics.tablet.fragments.library;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShelfShadowImageProcessor;
import com.ralvavan.utils.widgets.FitBottomImageView;

public class LibraryProductItem extends LinearLayout implements AFIGenItem<AFDBComicLight> {

    private FitBottomImageView _imageViewCover;
    private AFDBComicLight _model;

    public LibraryProductItem(Context context) {
        super(context);
        buildUI();
    }

    protected void buildUI() {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _imageViewCover = new FitBottomImageView(getContext());
        // These 180 dp params are replaced a few lines below by match-parent params with weight
        // 0.5, so the cell's own parent decides the image height.
        _imageViewCover.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels
                .convertDipsToPixels(180)));
        int paddingLR = Pixels.convertDipsToPixels(8);
        _imageViewCover.setPadding(paddingLR, 0, paddingLR, 0);
        _imageViewCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _imageViewCover.setDefaultImageResource(R.drawable.tablet_cover_wait);
        LinearLayout.LayoutParams paramsImageViewCover = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsImageViewCover.weight = 0.5f;
        _imageViewCover.setLayoutParams(paramsImageViewCover);

        ShelfShadowImageProcessor imageProcessor = new ShelfShadowImageProcessor();
        imageProcessor.setShadowPadding(Pixels.convertDipsToPixels(16));
        // The shadow is black at alpha 120 out of 255, a little under half opaque.
        imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        _imageViewCover.setImageProcessor(imageProcessor);
        addView(_imageViewCover);
    }

    @Override
    public void updateModel(AFDBComicLight model) {
        _model = model;
        // A null model is stored but leaves the current image unchanged.
        if (_model != null) {
            _imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
        }
    }

    public void bindAllResources() {
        if (_model != null) {
            _imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
        }
    }

    public void unbindAllResources() {
        // Only the bitmap is cleared; _model is kept so bindAllResources can reload the same
        // cover.
        _imageViewCover.setImageBitmap(null);
    }

}
