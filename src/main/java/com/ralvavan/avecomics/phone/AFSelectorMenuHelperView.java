/*
 * Vertical panel that shows a large highlighted icon above a bold white label for the menu section
 * named by a tag. The constructor builds both children once. displayHelper swaps the icon and the
 * label for one of five known tags, and unbindAllResources clears the icon's drawable.
 */
package com.ralvavan.avecomics.phone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class AFSelectorMenuHelperView extends LinearLayout {

    private TextView _labelSectionTextView;
    private ImageView _imageViewHelper;
    private String _currentTagSection;

    public AFSelectorMenuHelperView(Context context) {
        super(context);

        buildUI();
    }
    
    public void buildUI() {

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.avecomics_phone_menu_icon_background);

        _imageViewHelper = new ImageView(getContext());
        // CENTER_INSIDE shrinks a larger image to fit the 255 by 225 dip box and keeps its aspect
        // ratio. It never enlarges a smaller one.
        _imageViewHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams paramsHelperImageView = new LinearLayout.LayoutParams(
                Pixels.convertDipsToPixels(255),
                Pixels.convertDipsToPixels(225));
        _imageViewHelper.setLayoutParams(paramsHelperImageView);

        _labelSectionTextView = new TextView(getContext());

        // A long section name stays on one line and is cut with a trailing ellipsis.
        _labelSectionTextView.setSingleLine();
        _labelSectionTextView.setEllipsize(TextUtils.TruncateAt.END);
        _labelSectionTextView.setTextColor(Color.WHITE);
        _labelSectionTextView.setTypeface(Typeface.create(_labelSectionTextView.getTypeface(), Typeface.BOLD));
        // The one-argument setTextSize uses scaled pixels, so this is 24 sp.
        _labelSectionTextView.setTextSize(24f);

        _labelSectionTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ));

        addView(_imageViewHelper);
        addView(_labelSectionTextView);

    }

    /**
     * Does nothing; the icon comes back only through displayHelper.
     */
    public void bindAllResources() {
    }

    public void unbindAllResources() {

        // The label keeps the last section text after this, so calling displayHelper again
        // restores a matching icon.
        _imageViewHelper.setImageDrawable(null);
    }

    public void displayHelper(String tagSection) {

        // tagSection must be non-null because equals is called on it. An unknown tag leaves the
        // previous icon and label in place.
        _currentTagSection = tagSection;
        if (_currentTagSection.equals("AFStoreLibraryTab")) {
            _imageViewHelper.setImageDrawable(getContext().getApplicationContext().getResources().getDrawable(R.drawable.avecomics_phone_ic_library_lighted));
            _labelSectionTextView.setText(R.string.avecomics_phone_library);
        } else if (_currentTagSection.equals("AFStoreFeaturedTab")) {
            _imageViewHelper.setImageDrawable(getContext().getApplicationContext().getResources().getDrawable(R.drawable.avecomics_phone_ic_featured_lighted));
            _labelSectionTextView.setText(R.string.avecomics_phone_featured);
        } else if (_currentTagSection.equals("AFStoreTab")) {
            _imageViewHelper.setImageDrawable(getContext().getApplicationContext().getResources().getDrawable(R.drawable.avecomics_phone_ic_store_lighted));
            _labelSectionTextView.setText(R.string.avecomics_phone_store);
        } else if (_currentTagSection.equals("AFStoreTop20Tab")) {
            _imageViewHelper.setImageDrawable(getContext().getApplicationContext().getResources().getDrawable(R.drawable.avecomics_phone_ic_top_lighted));
            _labelSectionTextView.setText(R.string.avecomics_phone_top_20);
        } else if (_currentTagSection.equals("AFSettingsTab")) {
            _imageViewHelper.setImageDrawable(getContext().getApplicationContext().getResources().getDrawable(R.drawable.avecomics_phone_ic_settings_lighted));
            _labelSectionTextView.setText(R.string.avecomics_phone_settings);
        }
    }

}
