/*
 * Shows one comic cover with a drop shadow as a grid cell. The cover URL comes from the model set
 * in updateModel. bindAllResources reloads the image from that stored model, and
 * unbindAllResources clears the bitmap.
 */
package com.ralvavan.avecomics.tablet.fragments.store.header;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

public class ProductStoreGridItem extends LinearLayout implements AFIGenItem<AFDBComicLight>
{
    private AsyncImageView _imageViewCover;
    private AFDBComicLight _model;

    public ProductStoreGridItem(Context context)
    {
        super(context);
        buildUI();
    }

    protected void buildUI()
    {
        _imageViewCover = new AsyncImageView(getContext());
        _imageViewCover.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A fixed id is given to the cover view, so code elsewhere can look it up by
        // R.id.imageViewCover.
        _imageViewCover.setId(R.id.imageViewCover);
        _imageViewCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _imageViewCover.setDefaultImageResource(R.drawable.tablet_cover_wait);
        ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
        imageProcessor.setShadowSize(8);
        imageProcessor.setShadowColor(Color.argb(120,0,0,0));
        _imageViewCover.setImageProcessor(imageProcessor);

        this.addView(_imageViewCover);
    }

    @Override
    public void updateModel(AFDBComicLight model)
    {
        //Keep the model so bindAllResources can reload the cover later
        _model = model;

        // A null model is still stored, so a later bindAllResources does nothing until a comic is
        // set.
        if (_model != null)
            _imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
    }

    /** Allow Bind & Unbind to manage loading of ASync Images **/
    public void bindAllResources()
    {
        if (_model != null)
            _imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
    }

    public void unbindAllResources()
    {
        // Only the bitmap is released; the model stays, so bindAllResources can reload the cover.
        _imageViewCover.setImageBitmap(null);
    }
}
