/*
 * Grid cell 160 dips high with 8-dip padding that shows one comic's high-quality cover, loaded
 * from a path through an AsyncImageView with a waiting image and a shadow. updateModel stores the
 * model and loads its cover, or hides the image when the model is null. unbindAllResources drops
 * the bitmap, and bindAllResources loads it again from the stored model.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

public class StoreProductGridItem extends LinearLayout implements AFIGenItem<AFDBComicLight> {

    private AsyncImageView _imageViewCover;

    /**
     * Last model given to updateModel, null included; bindAllResources reloads the cover from it.
     */
    private AFDBComicLight _model;

    /**
     * Constructor
     * @param context
     */
    public StoreProductGridItem(Context context) {

        super(context);
        buildUI();
    }

    /**
     * Build the UI.
     */
    protected void buildUI() {

        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(160)));
        int paddingLR = Pixels.convertDipsToPixels(8);
        int paddingTB = Pixels.convertDipsToPixels(8);
        setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        // Create the cover image view
        _imageViewCover = new AsyncImageView(getContext());
        _imageViewCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Shown until the cover has loaded.
        _imageViewCover.setDefaultImageResource(R.drawable.tablet_cover_wait);
        LinearLayout.LayoutParams paramsImageViewCover = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        _imageViewCover.setLayoutParams(paramsImageViewCover);
        ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
        imageProcessor.setShadowSize(8);
        // A black shadow at alpha 120 of 255, so it is half see-through, drawn around each loaded
        // cover.
        imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        _imageViewCover.setImageProcessor(imageProcessor);

        addView(_imageViewCover);
    }

    @Override
    public void updateModel(AFDBComicLight model) {

        _model = model;

        if (_model != null) {
            _imageViewCover.setVisibility(View.VISIBLE);
            _imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
        } else {
            // INVISIBLE keeps the cell's space, so neighbouring cells do not shift for an empty
            // cell.
            _imageViewCover.setVisibility(View.INVISIBLE);
        }
    }

    public void bindAllResources() {

        // Does nothing for a null model, so an empty cell stays blank.
        if (_model != null) {
            _imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
        }
    }

    public void unbindAllResources() {

        _imageViewCover.setImageBitmap(null);
    }
}
