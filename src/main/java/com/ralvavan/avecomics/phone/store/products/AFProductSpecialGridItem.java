/*
 * Shows one row of a ranked comic grid, with a fixed number of cells side by side; each cell has a
 * shadowed cover, a rank badge and a title. prepareColumns builds the cells on its first call
 * only. updateColumnModel then fills one cell per call and sets the row padding from the row's
 * list position. Taps on cells are mapped back to a row and column through performOnItemClick.
 * bindAllResources and unbindAllResources release and restore the row background and each cell's
 * badge and cover.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFGridItem;
import com.ralvavan.utils.greendroid.ShelfShadowImageProcessor;
import com.ralvavan.utils.widgets.FitBottomImageView;

import java.util.ArrayList;
import java.util.List;

public class AFProductSpecialGridItem extends AFGridItem<AFDBComicLight> implements View.OnClickListener {

    private boolean _isUpdatedLayout = false;

    /**
     * Set once buildUI has run, so prepareColumns creates cells only on its first call; the column
     * count stays fixed from then on.
     */
    protected boolean _isLoadedUI = false;

    /**
     * Holds one cell per column, in column order; a cell's index here is the column number used by
     * updateColumnModel and onClick.
     */
    protected List<AFProductSimpleGridItem> _gridItems = new ArrayList<AFProductSimpleGridItem>();



    public AFProductSpecialGridItem(Context context) {
        super(context);
    }

    protected void buildUI(int totalColumns) {

        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        setMultipleBackground(R.drawable.avecomics_phone_top20cell_topv2, R.drawable.avecomics_phone_top20cell_middle, R.drawable.avecomics_phone_top20cell_bottomv2, R.drawable.avecomics_phone_top20cell_middle);

        for (int i = 0; i < totalColumns; ++i) {
            AFProductSimpleGridItem localGridItem = new AFProductSimpleGridItem(getContext());
            // The row listens to every cell, so onClick can turn the tapped view back into a
            // column index.
            localGridItem.setOnClickListener(this);
            LinearLayout.LayoutParams paramGridItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // WRAP_CONTENT with weight 1 splits the leftover width equally among the cells.
            paramGridItem.weight = 1;
            localGridItem.setLayoutParams(paramGridItem);
            addView(localGridItem);
            _gridItems.add(localGridItem);
        }

        _isLoadedUI = true;

    }

    @Override
    public void prepareColumns(int totalColumns) {
        if (!_isLoadedUI) {
            buildUI(totalColumns);
        }

    }

    @Override
    public void updateColumnModel(AFDBComicLight model, int numColumns, int totalColumns) {

        // The padding depends only on the row position and is set again on each column call with
        // the same result.
        int padding = Pixels.convertDipsToPixels(10);
        int paddingTop = Pixels.convertDipsToPixels(26);
        int paddingBottom = Pixels.convertDipsToPixels(25);
        // First rows get 26 dp on top; Middle rows 3 px on top; Last rows 7 px on top and 25 dp at
        // the bottom; any other position gets 26 dp on top and 25 dp at the bottom.
        if (getItemTypePosition().equals(ItemPosition.First)) {
            setPadding(padding, paddingTop, padding, 0);
        } else if (getItemTypePosition().equals(ItemPosition.Middle)) {
            setPadding(padding, 3, padding, 0);
        } else if (getItemTypePosition().equals(ItemPosition.Last)) {
            setPadding(padding, 7, padding, paddingBottom);
        } else {
            setPadding(padding, paddingTop, padding, paddingBottom);
        }


        // numColumns must be a valid index into _gridItems. The badge counts across rows: reel
        // position 2 in a 3-column grid, column 1, gives 2 * 3 + 1 + 1 = 8.
        _gridItems.get(numColumns).updateModel(model, getItemReelPosition() * totalColumns + numColumns + 1);
    }

    /**
     * A single grid cell: a 120 x 120 dp cover with a rank badge over its bottom-right corner, and
     * a one-line title below.
     */
    private class AFProductSimpleGridItem extends LinearLayout {

        private FitBottomImageView _imageViewCover;
        private RatingBar _ratingBar;


        private TextView _textViewTitle;


        private TextView _textViewNum;

        /**
         * Holds the cover URL from the last updateModel, so bindAllResources can reload the cover
         * after unbindAllResources.
         */
        private String _urlCoverBindUnbind;

        public AFProductSimpleGridItem(Context context) {
            super(context);

            buildUI();
        }

        protected void buildUI() {
            // LayoutParams setup
            int paddingTop = Pixels.convertDipsToPixels(5);
            setPadding(0, paddingTop, 0, 0);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            FrameLayout layoutCover = new FrameLayout(getContext());
            LinearLayout.LayoutParams paramsLayoutTop = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(120), Pixels.convertDipsToPixels(120));
            // The cover box and the image both anchor at the bottom centre, so covers of different
            // proportions line up along their bottom edge.
            paramsLayoutTop.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            paramsLayoutTop.topMargin = Pixels.convertDipsToPixels(3);
            layoutCover.setLayoutParams(paramsLayoutTop);

            _imageViewCover = new FitBottomImageView(getContext());

            _imageViewCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // defaultImageResource
            _imageViewCover.setDefaultImageResource(R.drawable.avecomics_phone_cover_wait);
            FrameLayout.LayoutParams paramsImageViewThumbCover = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            paramsImageViewThumbCover.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            _imageViewCover.setLayoutParams(paramsImageViewThumbCover);

            ShelfShadowImageProcessor imageProcessor = new ShelfShadowImageProcessor();
            // Sets a shadow padding of 16 dp and a shadow color of black at alpha 120 out of 255.
            imageProcessor.setShadowPadding(Pixels.convertDipsToPixels(16));
            imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
            _imageViewCover.setImageProcessor(imageProcessor);

            _textViewNum = new TextView(getContext());
            _textViewNum.setSingleLine();
            _textViewNum.setEllipsize(TextUtils.TruncateAt.END);
            _textViewNum.setGravity(Gravity.CENTER);
            _textViewNum.setTextSize(22);
            _textViewNum.setTextColor(getResources().getColor(R.color.avecomics_topnum_color));
            _textViewNum.setTypeface(Typeface.DEFAULT_BOLD);
            _textViewNum.setBackgroundResource(R.drawable.avecomics_phone_top_badge);
            FrameLayout.LayoutParams paramsTextViewNum = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(50), Pixels.convertDipsToPixels(30));
            // The badge is added after the cover in the same FrameLayout, so the 50 x 30 dp badge
            // is drawn on top of the cover's bottom-right corner.
            paramsTextViewNum.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            _textViewNum.setLayoutParams(paramsTextViewNum);

            layoutCover.addView(_imageViewCover);
            layoutCover.addView(_textViewNum);

            _textViewTitle = new TextView(getContext());
            _textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            _textViewTitle.setMaxLines(2);
            _textViewTitle.setTextSize(14);
            _textViewTitle.setSingleLine();
            _textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
            _textViewTitle.setTypeface(Typeface.create(_textViewTitle.getTypeface(), Typeface.BOLD));
            // Uses the pressed-first order again: black while pressed, white otherwise.
            ColorStateList colorsTitle = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.BLACK, Color.WHITE });
            _textViewTitle.setTextColor(colorsTitle);
            int marginTop = Pixels.convertDipsToPixels(5);
            _textViewTitle.setPadding(0, marginTop, 0, 0);

            _textViewTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(30)));

            _ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
            _ratingBar.setMax(5);
            _ratingBar.setStepSize(0.5f);
            _ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            addView(layoutCover);
            addView(_textViewTitle);

        }

        public void updateModel(AFDBComicLight model, int numItem) {
            if (model != null) {
                // Cells are reused, so a cell that a null model disabled is enabled again here.
                setEnabled(true);
                setClickable(true);
                _urlCoverBindUnbind = model.getCoverDefaultPath(this.getContext());
                _imageViewCover.setUrl(_urlCoverBindUnbind);
                _textViewTitle.setText(model.getTitle());
                _ratingBar.setRating(model.getRating());
                _textViewNum.setText(String.valueOf(numItem));
            } else {
                // A null model leaves the cell empty, disabled and unclickable, so an unfilled
                // column shows nothing and ignores taps.
                setFocusableInTouchMode(false);
                setPressed(false);
                setEnabled(false);
                setClickable(false);
                _urlCoverBindUnbind = null;
                _imageViewCover.setUrl(null);
                _imageViewCover.setTag(null);
                _textViewTitle.setText("");
                _ratingBar.setRating(0);
                _textViewNum.setText("");
            }
        }


        /**
         * Restores the badge drawable and reloads the remembered cover URL.
         */
        public void bindAllResources() {
            _textViewNum.setBackgroundResource(R.drawable.avecomics_phone_top_badge);
            _imageViewCover.setUrl(_urlCoverBindUnbind);
        }
        
        public void unbindAllResources() {
            _textViewNum.setBackgroundDrawable(null);
            _imageViewCover.unbind();
        }
    }

    @Override
    public void onClick(View v) {

        // indexOf compares by reference, so it returns the column of the tapped cell, or -1 if v
        // is not one of the cells.
        performOnItemClick(getItemReelPosition(), _gridItems.indexOf(v));
        Log.e("AFProductSimpleGridItem", "position:" + getItemReelPosition() + " col:" + _gridItems.indexOf(v));
    }

    public void bindAllResources() {
        // A value of -1 means no background was recorded, and the current background is kept.
        int resBackground = getResBackground();
        if (resBackground != -1) {
            setBackgroundResource(resBackground);
        }

        for(AFProductSimpleGridItem productGridItem : _gridItems){
            productGridItem.bindAllResources();
        }
    }

    /**
     * Releases the row background, then each cell's badge and cover; bindAllResources restores
     * them in the same way.
     */
    public void unbindAllResources(){
        setBackgroundDrawable(null);
        for(AFProductSimpleGridItem productGridItem : _gridItems){
            productGridItem.unbindAllResources();
        }
    }
}
