/*
 * Builds the horizontal toolbar above the store product grid and keeps its icons in step with the
 * state the fragment reports. Every clickable view carries a StoreProductsFragment action tag and
 * sends its clicks to that fragment. The fragment dispatches on the tag and calls back into the
 * bar to change icons or visibility. The user-info bar's requested visibility is remembered, so it
 * can be re-applied with a recomputed minimized state after a configuration change or a change to
 * the categories toggle.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class StoreProductsBarLayout extends LinearLayout {

    private LibraryInfosUserBarLayout _infosUserBarLayout;
    private ImageView _buttonHideShowCategories;
    private ImageView _buttonFilter;
    private ImageView _buttonAscDesc;
    private ImageView _buttonSearch;
    private LinearLayout _buttonHideShowHeaderLayout;
    private ImageView _buttonHideShowHeader;

    /**
     * Holds the inverse of the last value passed to setShowCategoriesButton; setUserInfoVisibility
     * reads it to decide whether the user-info bar is minimized.
     */
    private boolean isCategoriesFragmentShown;

    private StoreProductsFragment _controller;
    /**
     * Last visibility requested through setUserInfoVisibility, kept so onConfigurationChanged and
     * setShowCategoriesButton can re-apply it.
     */
    private boolean _isUserInfoBarShown;

    public StoreProductsBarLayout(Context context, StoreProductsFragment controller) {
        super(context);
        _controller = controller;
        buildUI();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the stored visibility because the minimized state depends on orientation and
        // screen width, which may have just changed.
        setUserInfoVisibility(_isUserInfoBarShown);
    }

    /**
     * Creates every child view in left-to-right order; the constructor runs it, and the other
     * methods dereference the views it creates.
     */
    public void buildUI() {
        setBackgroundResource(R.drawable.tablet_store_filter_bar);
        setOrientation(LinearLayout.HORIZONTAL);

        int paddingLR = Pixels.convertDipsToPixels(8);
        int paddingTB = Pixels.convertDipsToPixels(8);
        setPadding(paddingLR, 0, paddingLR, 0);

        // One LayoutParams object is shared by the label and the three action buttons, so changing
        // its margin moves all four.
        LayoutParams paramsButtons = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsButtons.rightMargin = Pixels.convertDipsToPixels(8);

        // HIDE/SHOW CATEGORIES
        _buttonHideShowCategories = new ImageView(getContext());
        // The categories icon gets its own params without the right margin and uses right padding
        // instead. Its label carries the same action tag, so tapping either one toggles the
        // categories.
        _buttonHideShowCategories.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonHideShowCategories.setImageResource(R.drawable.tablet_store_categories_show);
        _buttonHideShowCategories.setScaleType(ImageView.ScaleType.CENTER);
        _buttonHideShowCategories.setTag(StoreProductsFragment.TAG_ACTION_SHOW_HIDE_CATEGORIES);
        _buttonHideShowCategories.setPadding(0, 0, Pixels.convertDipsToPixels(8), 0);
        _buttonHideShowCategories.setOnClickListener(_controller);

        // TEXT
        TextView textViewHideShowCategories = new TextView(getContext());
        textViewHideShowCategories.setLayoutParams(paramsButtons);
        textViewHideShowCategories.setText(R.string.tablet_label_categories);
        textViewHideShowCategories.setTextColor(Color.WHITE);
        textViewHideShowCategories.setGravity(Gravity.CENTER_VERTICAL);
        textViewHideShowCategories.setTag(StoreProductsFragment.TAG_ACTION_SHOW_HIDE_CATEGORIES);
        textViewHideShowCategories.setOnClickListener(_controller);

        // FILTER
        _buttonFilter = new ImageView(getContext());
        _buttonFilter.setLayoutParams(paramsButtons);
        _buttonFilter.setTag(StoreProductsFragment.TAG_ACTION_SORT);
        _buttonFilter.setScaleType(ImageView.ScaleType.CENTER);
        _buttonFilter.setImageResource(R.drawable.tablet_store_products_filter);
        _buttonFilter.setOnClickListener(_controller);

        // ASC/DESC
        _buttonAscDesc = new ImageView(getContext());
        _buttonAscDesc.setLayoutParams(paramsButtons);
        _buttonAscDesc.setScaleType(ImageView.ScaleType.CENTER);
        _buttonAscDesc.setOnClickListener(_controller);
        // The asc/desc button has no fixed tag: enableAscSortButton and enableDescSortButton swap
        // its tag and icon, so the tag names the action its next click triggers.
        enableAscSortButton();

        // SEARCH
        _buttonSearch = new ImageView(getContext());
        _buttonSearch.setLayoutParams(paramsButtons);
        _buttonSearch.setTag(StoreProductsFragment.TAG_ACTION_SEARCH);
        _buttonSearch.setScaleType(ImageView.ScaleType.CENTER);
        _buttonSearch.setImageResource(R.drawable.tablet_store_products_search);
        _buttonSearch.setOnClickListener(_controller);

        // Layout USER INFO - Right
        LinearLayout rightLayout = new LinearLayout(getContext());
        LayoutParams paramsRightLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both right-hand containers carry weight 0.5 and share the width left after the buttons;
        // while the header toggle's container is GONE it takes no room in the row.
        paramsRightLayout.weight = 0.5f;
        rightLayout.setLayoutParams(paramsRightLayout);
        rightLayout.setGravity(Gravity.RIGHT);

        _infosUserBarLayout = new LibraryInfosUserBarLayout(getContext());
        LayoutParams paramsInfosUserBarLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _infosUserBarLayout.setLayoutParams(paramsInfosUserBarLayout);

        rightLayout.addView(_infosUserBarLayout);

        // Layout HIDE/SHOW HEADER - Right
        _buttonHideShowHeaderLayout = new LinearLayout(getContext());
        LayoutParams paramsRightLayout2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsRightLayout2.weight = 0.5f;
        _buttonHideShowHeaderLayout.setLayoutParams(paramsRightLayout2);
        _buttonHideShowHeaderLayout.setGravity(Gravity.RIGHT);
        // Stays hidden until refresh(false) shows it for the store view.
        _buttonHideShowHeaderLayout.setVisibility(GONE);

        // HIDE/SHOW HEADER
        _buttonHideShowHeader = new ImageView(getContext());
        _buttonHideShowHeader.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonHideShowHeader.setImageResource(R.drawable.tablet_header_hide);
        _buttonHideShowHeader.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        _buttonHideShowHeader.setTag(StoreProductsFragment.TAG_ACTION_SHOW_HIDE_HEADER);
        _buttonHideShowHeader.setOnClickListener(_controller);

        _buttonHideShowHeaderLayout.addView(_buttonHideShowHeader);

        // ADD ALL
        addView(_buttonHideShowCategories);
        addView(textViewHideShowCategories);
        addView(_buttonFilter);
        addView(_buttonAscDesc);
        addView(_buttonSearch);
        addView(rightLayout);
        addView(_buttonHideShowHeaderLayout);
    }

    public void enableAscSortButton() {
        _buttonAscDesc.setTag(StoreProductsFragment.TAG_ACTION_SORT_ASC);
        _buttonAscDesc.setImageResource(R.drawable.tablet_store_products_sort_asc);
    }

    public void enableDescSortButton() {
        _buttonAscDesc.setTag(StoreProductsFragment.TAG_ACTION_SORT_DESC);
        _buttonAscDesc.setImageResource(R.drawable.tablet_store_products_sort_desc);
    }

    public void setShowCategoriesButton(boolean visibility) {
        // The flag is stored inverted: passing true clears it and passing false sets it. The
        // fragment passes true when displayHideSideFragment returns true, and its buildUI passes
        // false, so the flag starts set.
        isCategoriesFragmentShown = !visibility;
        if (visibility) {
            _buttonHideShowCategories.setImageResource(R.drawable.tablet_store_categories_hide);
        } else {
            _buttonHideShowCategories.setImageResource(R.drawable.tablet_store_categories_show);
        }

        // Re-applies the current user-info visibility so the minimized state follows the new flag.
        setUserInfoVisibility(_isUserInfoBarShown);
    }

    public void setActivedShowHeader(boolean isActived) {
        if (isActived)
            _buttonHideShowHeader.setImageResource(R.drawable.tablet_header_show);
        else
            _buttonHideShowHeader.setImageResource(R.drawable.tablet_header_hide);
    }

    /**
     * In library mode the user-info bar is shown and refreshed and the header toggle is hidden;
     * otherwise the reverse. The getVisibility checks skip setVisibility when the state already
     * matches.
     */
    public void refresh(boolean isLibrary) {
        if (isLibrary) {
            setUserInfoVisibility(true);

            _infosUserBarLayout.update();
            if (_buttonHideShowHeaderLayout.getVisibility() == VISIBLE)
                _buttonHideShowHeaderLayout.setVisibility(GONE);
        } else {
            setUserInfoVisibility(false);
            if (_buttonHideShowHeaderLayout.getVisibility() == GONE)
                _buttonHideShowHeaderLayout.setVisibility(VISIBLE);
        }
    }

    public void setUserInfoVisibility(boolean visible) {
        _isUserInfoBarShown = visible;

        boolean shouldMinimize = false;
        Configuration config = getResources().getConfiguration();
        // Minimizing is only considered on API 13 and later, where smallestScreenWidthDp exists,
        // and on screens narrower than 720dp. Example: a 600dp device in portrait with the flag
        // set minimizes; the same device in landscape, or an 800dp device, does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && config.smallestScreenWidthDp < 720) {
            shouldMinimize = isCategoriesFragmentShown && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        // The minimized state is set even when the bar is about to be hidden, so it is already
        // correct when the bar is shown again.
        _infosUserBarLayout.setMinimized(shouldMinimize);

        if (visible) {
            if (_infosUserBarLayout.getVisibility() == GONE)
                _infosUserBarLayout.setVisibility(VISIBLE);
        } else {
            if (_infosUserBarLayout.getVisibility() == VISIBLE)
                _infosUserBarLayout.setVisibility(GONE);
        }
    }

}
