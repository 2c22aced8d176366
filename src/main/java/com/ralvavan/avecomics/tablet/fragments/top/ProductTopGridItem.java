/*
 * Builds one cell of the top grid: a fixed-height cell whose cover image carries a shelf shadow
 * and has a rank badge pinned to its lower right. updateModel either binds a comic or, given null,
 * hides both children so the cell shows only its background. bindAllResources and
 * unbindAllResources reload or drop the cover bitmap using the stored model, so a rebind shows
 * nothing until updateModel has set one.
 */
package com.ralvavan.avecomics.tablet.fragments.top;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFItemOptimized;
import com.ralvavan.utils.greendroid.ShelfShadowImageProcessor;
import com.ralvavan.utils.widgets.FitBottomImageView;

import java.util.Random;

public class ProductTopGridItem extends AFItemOptimized<AFDBComicLight>
{
    private FitBottomImageView _imageViewCover;
    private TextView _textViewNum;
    private AFDBComicLight _model;
    static Random r = new Random();
    
    
    /**
     * The whole view tree is built here, so _imageViewCover and _textViewNum exist before
     * updateModel, bindAllResources or unbindAllResources can run.
     */
    public ProductTopGridItem(Context context)
    {
        super(context);
        buildUI();
    }
    
    protected void buildUI()
    {
        // Root layout
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(220)));
        // The background bitmap is decoded from the resource again for every cell constructed.
        setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.tablet_top20_backgroundcell)));

        // 12dp top and bottom padding inside the fixed 220dp cell height leaves 196dp for the
        // cover frame.
        setPadding(0,
                Pixels.convertDipsToPixels(12),
                0,
                Pixels.convertDipsToPixels(12));
        setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout layoutCover = new FrameLayout(getContext());
        LinearLayout.LayoutParams paramsLayoutTop = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The 29dp bottom margin keeps a strip of the cell background visible below the cover
        // frame.
        paramsLayoutTop.bottomMargin = Pixels.convertDipsToPixels(29);
        layoutCover.setLayoutParams(paramsLayoutTop);

        // image view thumb cover
        _imageViewCover = new FitBottomImageView(getContext());
        _imageViewCover.setDefaultImageResource(R.drawable.tablet_cover_wait);
        FrameLayout.LayoutParams paramsImageViewThumbCover = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Bottom gravity anchors each cover to the frame's lower edge, whatever its aspect ratio.
        paramsImageViewThumbCover.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        _imageViewCover.setLayoutParams(paramsImageViewThumbCover);
        ShelfShadowImageProcessor shadowProcessor = new ShelfShadowImageProcessor();
        shadowProcessor.setShadowPadding(Pixels.convertDipsToPixels(16));
        // Alpha 120 of 255 gives a black shadow at roughly 47% opacity, drawn within 16dp of
        // padding.
        shadowProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        _imageViewCover.setImageProcessor(shadowProcessor);

        //num textView
        _textViewNum = new TextView(getContext());
        _textViewNum.setSingleLine();
        _textViewNum.setEllipsize(TextUtils.TruncateAt.END);
        _textViewNum.setGravity(Gravity.CENTER);
        _textViewNum.setTextSize(22);
        _textViewNum.setTextColor(this.getResources().getColor(R.color.avecomics_topnum_color));
        _textViewNum.setTypeface(Typeface.DEFAULT_BOLD);
        _textViewNum.setBackgroundResource(R.drawable.tablet_top_badge);
        // The badge is a fixed 50x30dp box in the frame's bottom-right corner, pulled 35dp in from
        // the right edge.
        FrameLayout.LayoutParams paramsTextViewNum = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(50), Pixels.convertDipsToPixels(30));
        paramsTextViewNum.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        paramsTextViewNum.setMargins(0,0, Pixels.convertDipsToPixels(35), 0);
        _textViewNum.setLayoutParams(paramsTextViewNum);

        // The badge is added after the cover so the FrameLayout draws it on top.
        layoutCover.addView(_imageViewCover);
        layoutCover.addView(_textViewNum);

        // AttachView
        this.addView(layoutCover);

    }

    @Override
    public void updateModel(AFDBComicLight model)
    {
        _model = model;

        if (_model != null)
        {
            _imageViewCover.setVisibility(View.VISIBLE);
            _textViewNum.setVisibility(View.VISIBLE);
            _imageViewCover.setUrl(this._model.getCoverDefaultHighQualityPath(getContext()));
            // The badge shows the item's reel position plus one, so position 0 reads "1" and
            // position 19 reads "20".
            _textViewNum.setText(String.valueOf(getItemReelPosition()+1));

        }
        else
        {
            // INVISIBLE rather than GONE keeps the children's space, so a cell with a null model
            // still fills its slot.
            _imageViewCover.setVisibility(View.INVISIBLE);
            _textViewNum.setVisibility(View.INVISIBLE);
        }
    }

    public void bindAllResources()
    {
        if (_model != null)
        {
            // Without a model there is no URL to reload, so the cover is left as it is.
            _imageViewCover.setUrl(this._model.getCoverDefaultHighQualityPath(getContext()));
        }
    }

    public void unbindAllResources()
    {
        // Only the bitmap is released; _model is kept so bindAllResources can load the cover
        // again.
        _imageViewCover.setImageBitmap(null);
    }
    

}
