/*
 * Shows a publisher logo with a drop shadow as a grid cell. updateModel stores the logo URL and
 * starts loading it, bindAllResources reloads from the stored URL, and unbindAllResources clears
 * the bitmap.
 */
package com.ralvavan.avecomics.tablet.fragments.store.header;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBPublisher;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

public class PublisherStoreGridItem extends LinearLayout implements AFIGenItem<AFDBPublisher>
{
    private AsyncImageView _imageViewCover;

    /**
     * Keeps the last logo URL; a null model leaves the previous value in place.
     */
    private String _urlCoverBindUnbind;

    public PublisherStoreGridItem(Context context)
    {
        super(context);
        buildUI();
    }

    protected void buildUI()
    {
        _imageViewCover = new AsyncImageView(getContext());
        _imageViewCover.setId(R.id.imageViewCover);
        _imageViewCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _imageViewCover.setDefaultImageResource(R.drawable.tablet_cover_wait);

        ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
        imageProcessor.setShadowSize(8);
        imageProcessor.setShadowColor(Color.argb(120,0,0,0));
        _imageViewCover.setImageProcessor(imageProcessor);

        LayoutParams paramsImageViewCover = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageViewCover.setLayoutParams(paramsImageViewCover);

        this.addView(_imageViewCover);
    }

    @Override
    public void updateModel(AFDBPublisher model)
    {
        if(model != null)
        {
            _urlCoverBindUnbind = model.getLogo170Url();

            _imageViewCover.setUrl(_urlCoverBindUnbind);
        }
    }

    /** Allow Bind & Unbind to manage loading of ASync Images **/
    public void bindAllResources()
    {
        // If no publisher was ever set, the field is still null and is passed unchanged to the
        // image view.
        _imageViewCover.setUrl(_urlCoverBindUnbind);
    }
    public void unbindAllResources()
    {
        // The stored URL is kept, so a later bind can load the logo again.
        _imageViewCover.setImageBitmap(null);
    }
}
