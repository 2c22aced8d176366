/*
 * Row view for one category in the store category list: an icon 70 dips wide, a vertical separator
 * image and a one-line title. updateModel fills the row from a category. When the title is empty
 * it turns the row into a 15-dip blank, disabled spacer instead, and for a real category it
 * restores every setting the spacer case changed. unbindAllResources drops the background and the
 * icon bitmap, and bindAllResources puts them back by replaying the last model given to
 * updateModel.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFItemOptimized;
import com.ralvavan.utils.widgets.AsyncImageView;

public class StoreCategoryListItem extends AFItemOptimized<AFDBCategory> {

    private ImageView _imageViewSeparator;
    private AsyncImageView _imageViewIcon;
	private TextView _textViewTitle;

    /**
     * Last non-null model passed to updateModel; kept so bindAllResources can rebuild the row
     * after unbindAllResources.
     */
    private AFDBCategory _modelBindUnbind = null;

    /**
     * Constructor
     * 
     * @param context
     */
    public StoreCategoryListItem(Context context) {

        super(context);
        buildUI();
    }

    /**
     * Build the UI.
     */
    protected void buildUI() {

        // 60 dips is the normal row height; updateModel sets it again, or sets 15 dips for a
        // spacer.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                Pixels.convertDipsToPixels(60)));
        setBackgroundResource(R.drawable.tablet_store_category_cell);
        setGravity(Gravity.CENTER_VERTICAL);

        // Creates image view.
        _imageViewIcon = new AsyncImageView(getContext());
        _imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams paramsImageViewIcon = new LinearLayout.LayoutParams(
                Pixels.convertDipsToPixels(70), LinearLayout.LayoutParams.FILL_PARENT);
        _imageViewIcon.setLayoutParams(paramsImageViewIcon);

        // Creates a separator image view.
        _imageViewSeparator = new ImageView(getContext());
        _imageViewSeparator.setScaleType(ImageView.ScaleType.FIT_XY);
        _imageViewSeparator.setImageResource(R.drawable.tablet_separateur_vertical);
        LinearLayout.LayoutParams paramsSeparator = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        _imageViewSeparator.setLayoutParams(paramsSeparator);
        _imageViewSeparator.setPadding(0, 0, 0, 0);

		// Pressed rows get white text and all others the app colour. The empty state set matches
		// any state, so it must stay last, because the first matching entry is used.
		ColorStateList colorsTitle = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color_on_same_color) });

        // Creates text view
        _textViewTitle = new TextView(getContext());
        _textViewTitle.setMaxLines(1);
		// A title longer than one line is cut with an ellipsis at the end.
		_textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
        _textViewTitle.setTextSize(18f);
        _textViewTitle.setGravity(Gravity.CENTER_VERTICAL);
        _textViewTitle.setTextColor(colorsTitle);
        LinearLayout.LayoutParams paramsTextViewCreatorNames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextViewCreatorNames.leftMargin = 10;
        _textViewTitle.setLayoutParams(paramsTextViewCreatorNames);

        // Adds views.
        addView(_imageViewIcon);
        addView(_imageViewSeparator);
        addView(_textViewTitle);
    }

    @Override
    public void updateModel(AFDBCategory model) {

        // A null model leaves the row as it was, including the stored model.
        if (model != null) {
            _modelBindUnbind = model;
            
            // An icon resource ID other than -1 wins over a URL. The URL is set to null first, so
            // the view holds no URL from a model shown earlier. If neither an ID nor a URL is
            // given, the URL is cleared and nothing new is loaded.
            if (model.getIconRessourceID() != -1) {
                _imageViewIcon.setUrl(null);
                _imageViewIcon.setImageResource(model.getIconRessourceID());
            } else if(model.getIconUrl() !=null) {
            	_imageViewIcon.setUrl(model.getIconUrl());
            }else{
            	_imageViewIcon.setUrl(null);
            }

            
            // An empty title marks a spacer row: 15 dips high, with no background, all three
            // children gone and the row disabled.
            if(model.getTitle().equals("")) {
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    Pixels.convertDipsToPixels(15)));
                setBackgroundDrawable(null);
                _imageViewIcon.setVisibility(GONE);
                _imageViewSeparator.setVisibility(GONE);
    			_textViewTitle.setVisibility(GONE);
    			setEnabled(false);
            } else {
                // Every setting changed in the spacer branch is set back here, so a row that
                // showed a spacer before can show a category.
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    Pixels.convertDipsToPixels(60)));
                setBackgroundResource(R.drawable.tablet_store_category_cell);
                setEnabled(true);
            	_imageViewIcon.setVisibility(VISIBLE);
                _imageViewSeparator.setVisibility(VISIBLE);
    			_textViewTitle.setVisibility(VISIBLE);
    			_textViewTitle.setText(model.getTitle());
            }
        }
    }

    public void bindAllResources() {

        // The background is set first; for a spacer model the updateModel call below removes it
        // again. With no stored model, only the background comes back.
        setBackgroundResource(R.drawable.tablet_store_category_cell);

        if (_modelBindUnbind != null) {
            updateModel(_modelBindUnbind);
        }

    }

    public void unbindAllResources() {

        // Releases the background drawable and the icon bitmap; bindAllResources sets them again
        // through updateModel.
        setBackgroundDrawable(null);
        _imageViewIcon.setImageBitmap(null);
    }
}
