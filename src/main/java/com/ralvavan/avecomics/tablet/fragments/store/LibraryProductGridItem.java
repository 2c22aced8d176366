/*
 * A grid cell showing one comic cover resting on a shelf strip. buildUI stacks a cover image,
 * given a shadow by ShelfShadowImageProcessor, above a strip with a shelf background. updateModel
 * swaps the comic and loads its cover URL, and the bind/unbind pair clears and restores the bitmap
 * without changing the model.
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
import com.ralvavan.utils.greendroid.ShelfShadowImageProcessor;
import com.ralvavan.utils.widgets.FitBottomImageView;

public class LibraryProductGridItem extends LinearLayout implements AFIGenItem<AFDBComicLight> {

    private FitBottomImageView _imageViewCover;

    private AFDBComicLight _model;

    public LibraryProductGridItem(Context context) {
        super(context);
        buildUI();
    }

    protected void buildUI(){
        // Orientation
        setOrientation(LinearLayout.VERTICAL);

        // Size
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(180)));

        // Padding
        int paddingTB = Pixels.convertDipsToPixels(8);
        // The row height is fixed at 180 dips through AbsListView params, which a list or grid
        // parent expects; the 8-dip top and bottom padding come out of that height.
        setPadding(0,paddingTB,0,paddingTB);

        // Image View Cover
        _imageViewCover = new FitBottomImageView(getContext());

        int paddingLR = Pixels.convertDipsToPixels(8);
        _imageViewCover.setPadding(paddingLR,0,paddingLR,0);

        _imageViewCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _imageViewCover.setDefaultImageResource(R.drawable.tablet_cover_wait);

        LinearLayout.LayoutParams paramsImageViewCover = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The cover is the only weighted child, so it takes the space left after the fixed shelf
        // strip.
        paramsImageViewCover.weight = 0.5f;
        _imageViewCover.setLayoutParams(paramsImageViewCover);

        ShelfShadowImageProcessor imageProcessor = new ShelfShadowImageProcessor();
        imageProcessor.setShadowPadding(Pixels.convertDipsToPixels(16));
        // Alpha 120 of 255 gives a semi-transparent black shadow.
        imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));

        _imageViewCover.setImageProcessor(imageProcessor);

        View shelfSeperatorView = new View(getContext());
        // The height is 10 raw pixels, not dips.
        shelfSeperatorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,10));

        // Shelf Resource
        shelfSeperatorView.setBackgroundResource(R.drawable.tablet_library_shelf);

        addView(_imageViewCover);

        addView(shelfSeperatorView);

    }


    @Override
    public void updateModel(AFDBComicLight model) {
        _model = model;

        if(_model != null){
            _imageViewCover.setVisibility(View.VISIBLE);
            _imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
        }else{
            // INVISIBLE rather than GONE keeps the cover's space, so an empty cell keeps its shelf
            // aligned with its neighbours.
            _imageViewCover.setVisibility(View.INVISIBLE);
        }
    }

    public void bindAllResources(){
        // Reloads the cover from the model's URL after unbindAllResources cleared it; with no
        // model there is nothing to load.
        if(_model != null){
            _imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
        }
    }

    public void unbindAllResources(){
        _imageViewCover.setImageBitmap(null);
    }
}
