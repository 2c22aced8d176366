package com.ralvavan.avecomics.phone.store.categories;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.phone.store.view.AFWaitingView;
import com.ralvavan.utils.adapter.AFGenSeparatorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Shows a waiting view until the controller disables it, then a ListView with the controller's
 * header at position 0.
 */
public class AFCategoriesLayout extends LinearLayout {

    // View Controller
    private AFCategoriesController _storeCategoriesController;
    // View Item(s)
    private LinearLayout _headerListView;
    private ListView _categoriesListView;
    private AFWaitingView _waitingView;

    // Adapter for ListView
    private AFGenSeparatorAdapter<AFDBCategory> _adapterCategories;
    private List<AFDBCategory> dataArticles;

    // Waiting View Loader
    private boolean _isWaiting;

    /**
     * Default constructor.
     *
     * @param context    Context using this instance
     * @param controller Controller for this layout.
     */
    public AFCategoriesLayout(Context context, AFCategoriesController controller) {
        super(context);

        // Get passed reference
        _storeCategoriesController = controller;
        _adapterCategories = null;
        // Must be false before buildUI, because its enableWaiting call only acts when not already
        // waiting.
        _isWaiting = false;

        buildUI();
    }

    /**
     * Method that build UI and maintains the View.
     */
    public void buildUI() {

        // Root view
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        // Prepare ListView
        _headerListView = new LinearLayout(getContext());
        // AbsListView params are used because this view is a ListView header.
        _headerListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // ListView and Adapter for Categories Items
        _categoriesListView = new ListView(getContext());
        // Zero is a fully transparent color, so scrolling does not paint an opaque cache over the
        // transparent background.
        _categoriesListView.setDrawingCacheBackgroundColor(0);
        _categoriesListView.setCacheColorHint(0);
        _categoriesListView.setSelector(android.R.color.transparent);
        _categoriesListView.setDividerHeight(0);
        _categoriesListView.addHeaderView(_headerListView);
        _categoriesListView.setOnItemClickListener(_storeCategoriesController);
        LinearLayout.LayoutParams paramsCategoriesList = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _categoriesListView.setLayoutParams(paramsCategoriesList);

        // dataArticles is the list given to the adapter; refresh notifies the adapter after each
        // change to it.
        dataArticles = new ArrayList<AFDBCategory>();
        _adapterCategories = new AFGenSeparatorAdapter<AFDBCategory>(getContext(), dataArticles, AFCategoryItem.class);
        _categoriesListView.setAdapter(_adapterCategories);

        // Waiting View
        _waitingView = new AFWaitingView(getContext());
        LinearLayout.LayoutParams paramsWaitingView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsWaitingView.gravity = Gravity.CENTER;
        _waitingView.setLayoutParams(paramsWaitingView);

        enableWaiting();
    }

    public void bindAllResources() {

        _waitingView.bindAllResources();

        // Only rows currently attached as children are visited; rows not on screen are not
        // touched.
        for (int i = 0; i < _categoriesListView.getChildCount(); i++) {
            View viewCell = _categoriesListView.getChildAt(i);
            if (viewCell instanceof AFCategoryItem) {
                ((AFCategoryItem) viewCell).bindAllResources();
            }
        }
    }

    /**
     * Free the memory of all resources (bitmap, drawable binded to view).
     */
    public void unbindAllResources() {

        _waitingView.unbindAllResources();

        for (int i = 0; i < _categoriesListView.getChildCount(); i++) {
            View viewCell = _categoriesListView.getChildAt(i);
            if (viewCell instanceof AFCategoryItem) {
                ((AFCategoryItem) viewCell).unbindAllResources();
            }
        }
    }

    /**
     * Method that adds separators if entry data has specific conditions and
     * invalidate view.
     */
    public void refresh() {

        // Check if we have to add Separators for display
        int i = 0;
        // Items with an empty title are registered with the adapter as separators, by their index
        // in dataArticles.
        ListIterator<AFDBCategory> li = dataArticles.listIterator();
        while (li.hasNext()) {
            AFDBCategory cat = li.next();
            if (cat.getTitle().equals("")) {
                _adapterCategories.addSeparator(i);
            }
            i++;
        }

        _adapterCategories.notifyDataSetChanged();
    }

    /**
     * Method that clear all object to display.
     */
    public void initializeData() {
        // Clear data
        dataArticles.clear();

        // Refresh to be clean
        refresh();
    }

    /**
     * Method to add new header view in ListView
     *
     * @param headerView New header view
     */
    public void setHeaderView(View headerView) {
        // Replaces any previous header content; the header container itself stays in the ListView.
        _headerListView.removeAllViews();
        _headerListView.addView(headerView);
    }

    /**
     * This method is called when controller received data and put it in
     * ListView.
     *
     * @param nextCategories List of object to display
     */
    public void updateData(List<AFDBCategory> nextCategories) {

        // Transfer Table
        dataArticles.addAll(nextCategories);

        refresh();
    }

    /**
     * Method that shows a waiting view on screen.
     */
    public void enableWaiting() {
        // The flag keeps the waiting view from being added twice.
        if (!_isWaiting) {
            _waitingView.refresh();
            removeAllViews();
            addView(_waitingView);
            _isWaiting = true;
        }
    }

    /**
     * Method that hide waiting view on screen and shows ListView.
     */
    public void disableWaiting() {
        if (_isWaiting) {
            // The waiting view's drawable is released once the list is shown.
            removeAllViews();
            addView(_categoriesListView);
            _waitingView.unbindDrawable();
            _isWaiting = false;
        }
    }

}
