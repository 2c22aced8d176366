/*
 * Shows a grid cell with an artist's name over three overlapping cover images taken from that
 * artist's comics. updateModel starts a background LoadCovers query only when the artist changes.
 * The query result is dropped if the cell has meanwhile been unbound or given another artist.
 * Otherwise the first comic goes to the front-most cover and later comics go to the ones behind
 * it. bindAllResources loads each stored URL or hides that cover when no URL exists.
 * unbindAllResources clears the images and the current artist, so the next updateModel reloads.
 */
package com.ralvavan.avecomics.tablet.fragments.store.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.model.AFDBArtist;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.widgets.FitBottomImageView;

import java.util.Vector;

public class ArtistStoreGridItem extends LinearLayout implements AFIGenItem<AFDBArtist>
{
    /**
     * Cover 1 is the rearmost view and cover 3 the front-most; see the add order in buildUI.
     */
    private AsyncImageView _imageViewCover1;
    private AsyncImageView _imageViewCover2;
    private AsyncImageView _imageViewCover3;
    private TextView _artistNameTextView;


    private String _urlCoverBindUnbind1;
    private String _urlCoverBindUnbind2;
    private String _urlCoverBindUnbind3;

    Vector<AFDBComicLight> comicIDSelection;

    /**
     * Identifies the artist whose covers were requested; null means the next updateModel always
     * reloads.
     */
    private String currentArtistId = null;

    public ArtistStoreGridItem(Context context)
    {
        super(context);
        buildUI();
    }

    protected void buildUI()
    {
        FrameLayout contener = new FrameLayout(getContext());
        contener.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        _imageViewCover1 = new FitBottomImageView(getContext());
        _imageViewCover1.setLayoutParams(new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(145), LayoutParams.MATCH_PARENT));
        _imageViewCover1.setDefaultImageResource(R.drawable.tablet_cover_wait);_imageViewCover1.setScaleType(ImageView.ScaleType.FIT_START);

        _imageViewCover2 = new FitBottomImageView(getContext());
        _imageViewCover2.setLayoutParams(new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(145), LayoutParams.MATCH_PARENT));
        _imageViewCover2.setDefaultImageResource(R.drawable.tablet_cover_wait);
        _imageViewCover2.setScaleType(ImageView.ScaleType.FIT_START);

        _imageViewCover3 = new FitBottomImageView(getContext());
        _imageViewCover3.setLayoutParams(new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(145), LayoutParams.MATCH_PARENT));
        _imageViewCover3.setDefaultImageResource(R.drawable.tablet_cover_wait);
        _imageViewCover3.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // One shadow processor is shared by all three covers.
        ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
        imageProcessor.setShadowSize(8);
        imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        _imageViewCover1.setImageProcessor(imageProcessor);
        _imageViewCover2.setImageProcessor(imageProcessor);
        _imageViewCover3.setImageProcessor(imageProcessor);

        LinearLayout titleContener = new LinearLayout(getContext());
        titleContener.setLayoutParams(new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(145), LayoutParams.WRAP_CONTENT));

        _artistNameTextView = new TextView(getContext());
        _artistNameTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _artistNameTextView.setBackgroundResource(R.drawable.tablet_spotlight_belt);
        _artistNameTextView.setGravity(Gravity.CENTER);
        _artistNameTextView.setTextSize(16);
        _artistNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
        _artistNameTextView.setTextColor(Color.WHITE);
        _artistNameTextView.setMaxLines(2);
        _artistNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        _artistNameTextView.setPadding(Pixels.convertDipsToPixels(5), Pixels.convertDipsToPixels(3), Pixels.convertDipsToPixels(5), Pixels.convertDipsToPixels(7));
        titleContener.addView(_artistNameTextView);

        // The top paddings grow from cover to cover (0, 30, 85dp) so the covers cascade down. The
        // first two use raw pixel values while cover 3 and the title use dips. The title is pushed
        // 160dp down, over the lower part of the covers.
        _imageViewCover1.setPadding(0+9, 0, 3+8, 0);
        _imageViewCover2.setPadding(0+7, 30, 2+7, 0);
        _imageViewCover3.setPadding(Pixels.convertDipsToPixels(4), Pixels.convertDipsToPixels(85), Pixels.convertDipsToPixels(6), 0);
        titleContener.setPadding(0, Pixels.convertDipsToPixels(160), 0, 0);


        // FrameLayout draws later children on top, so cover 3 is in front of the others and the
        // title band is above all of them.
        contener.addView(_imageViewCover1);
        contener.addView(_imageViewCover2);
        contener.addView(_imageViewCover3);
        contener.addView(titleContener);

        this.setGravity(Gravity.CENTER);
        this.addView(contener);
    }

    @Override
    public void updateModel(AFDBArtist model)
    {
        // The same artist id skips the reload. Unbinding resets the id to null, which forces a
        // fresh load.
        if (model!=null && (currentArtistId==null || currentArtistId.equals(model.getArtistID()) == false))
        {
            currentArtistId = model.getArtistID();

            _artistNameTextView.setText(model.getName());

            //Reset visibility; covers without a URL are hidden again in bindAllResources
            _imageViewCover1.setVisibility(VISIBLE);
            _imageViewCover2.setVisibility(VISIBLE);
            _imageViewCover3.setVisibility(VISIBLE);
            // Each task records the artist id it was started for, so its result can be checked
            // against the current one.
            new LoadCovers(model.getArtistID()).execute();
        }
    }

    /** Allow Bind & Unbind to manage loading of ASync Images **/
    public void bindAllResources()
    {
        if (_urlCoverBindUnbind1 != null)
        {
            _imageViewCover1.setUrl(_urlCoverBindUnbind1);
        }
        else
        {
            _imageViewCover1.setVisibility(INVISIBLE);
        }

        if (_urlCoverBindUnbind2 != null)
        {
            _imageViewCover2.setUrl(_urlCoverBindUnbind2);
        }
        else
        {
            _imageViewCover2.setVisibility(INVISIBLE);
        }

        if (_urlCoverBindUnbind3 != null)
        {
            _imageViewCover3.setUrl(_urlCoverBindUnbind3);
        }
        else
        {
            _imageViewCover3.setVisibility(INVISIBLE);
        }
    }

    public void unbindAllResources()
    {
        currentArtistId = null;
        _imageViewCover1.setImageBitmap(null);
        _imageViewCover2.setImageBitmap(null);
        _imageViewCover3.setImageBitmap(null);
    }

    private class LoadCovers extends AsyncTask<Void, Void, Vector<AFDBComicLight>>
    {
        String _artistID;
        public LoadCovers(String artistID)
        {
            _artistID = artistID;
        }

        @Override
        protected Vector<AFDBComicLight> doInBackground(Void... params)
        {
            // Runs the store query off the main thread; the returned comics fill the three cover
            // slots.
            return AFAppUtils.getStoreDataManager(getContext()).getComicsForArtist(_artistID, "p.percent", 3, false);
        }

        @Override
        protected void onPostExecute(Vector<AFDBComicLight> result)
        {
            super.onPostExecute(result);

            // If the cell was recycled to another artist or unbound before the query finished, the
            // result is discarded.
            if (!TextUtils.equals(_artistID, currentArtistId))
            {
                return;
            }

            if (result.size() >= 1)
            {
                // The first comic goes to the front-most cover 3; with a single result, covers 1
                // and 2 get null and are hidden.
                _urlCoverBindUnbind3 = result.get(0).getCoverDefaultHighQualityPath(getContext());
            }
            else
            {
                _urlCoverBindUnbind3 = null;
            }

            if (result.size() >= 2)
            {
                _urlCoverBindUnbind2 = result.get(1).getCoverDefaultHighQualityPath(getContext());
            }
            else
            {
                _urlCoverBindUnbind2 = null;
            }

            if (result.size() >= 3)
            {
                _urlCoverBindUnbind1 = result.get(2).getCoverDefaultHighQualityPath(getContext());
            }
            else
            {
                _urlCoverBindUnbind1 = null;
            }

            // Each stored URL is applied, and any slot left null becomes INVISIBLE.
            bindAllResources();
        }
    }
}
