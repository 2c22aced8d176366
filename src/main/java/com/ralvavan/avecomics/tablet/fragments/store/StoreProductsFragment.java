/*
 * Shows a sortable, searchable grid of comics for either the store or the user's library, with
 * StoreProductsBarLayout on top and StoreProductsLayout filling the rest. onCreate reads the saved
 * sort order, builds the views and starts a load of the "All" category. Every load goes through
 * sendDBRequest to a LoadProductsThread, whose result arrives in updateData, where the list is
 * sorted, possibly reversed and handed to the grid. Bar clicks come back through onClick and are
 * dispatched on the clicked view's tag; the sort menu and the search popup end in a re-sort or a
 * new request. _isUserLibrary picks the tag section of each request.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLightComparatorFactory;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.LoadProductsThread;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.fragments.ContentFragment;
import com.ralvavan.avecomics.tablet.views.SearchView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreProductsFragment extends ContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener,
        LoadProductsThread.OnLoadProducts, SearchView.OnSearchListener {

    /**
     * Group id for the sort menu's items; the group is made exclusively checkable, so only one
     * sort type shows as checked.
     */
    private static final int CATEGORIES_ID_SORT = 0x10000;
    /**
     * Menu item ids that also serve as the persisted sort type and as the cases sortDataProducts
     * switches on.
     */
    private static final int MENU_ID_SORT_TITLE = 1;
    private static final int MENU_ID_SORT_DATE = 2;
    private static final int MENU_ID_SORT_RATING = 3;

    public static final String PREF_NAME = "StoreProductsFragmentPref";
    public static final String PREF_KEY_SORT_TYPE = "PREF_KEY_SORT_TYPE";
    public static final String PREF_KEY_SORT_ASC = "PREF_KEY_SORT_ASC";

    /**
     * Tags set on the bar's views; onClick compares a clicked view's tag against these to choose
     * the action.
     */
    public static final String TAG_ACTION_SHOW_HIDE_CATEGORIES = "ActionShowHideCategories";
    public static final String TAG_ACTION_SORT = "ActionSort";
    public static final String TAG_ACTION_SORT_ASC = "ActionSortAsc";
    public static final String TAG_ACTION_SORT_DESC = "ActionSortDesc";
    public static final String TAG_ACTION_SHOW_HIDE_HEADER = "ActionShowHideHeader";
    public static final String TAG_ACTION_SEARCH = "ActionSearch";

    private LinearLayout _rootLayout;
    private StoreProductsLayout _storeLayout;
    private StoreProductsBarLayout _barLayout;
    private PopupWindow _searchPopup;

    private AFStoreDataManager _dataManager;
    private boolean _isDataReady;
    /**
     * Current product list in display order; updateData refills this same list, and the sort and
     * reverse steps reorder it in place.
     */
    private List<AFDBComicLight> _dataProducts;

    /**
     * true keeps the comparator's order; false shows that order reversed.
     */
    private boolean _sortedAsc;
    private int _sortedTypeID;
    private LoadProductsThread _loadProductsThread;

    /**
     * Last request accepted by updateUI, used to skip a reload when an equal item arrives again;
     * refresh() clears it.
     */
    private AFItemTagged _lastCategory;

    private boolean _isUserLibrary = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _dataProducts = new ArrayList<AFDBComicLight>();
        _dataManager = AFAppUtils.getStoreDataManager(getActivity());
        _isDataReady = false;

        // Preferences are loaded first because a load's result is sorted with _sortedTypeID and
        // _sortedAsc. The views are built before the load starts because updateData writes to
        // _storeLayout.
        loadPreferences();
        buildUI();
        initialization();
    }

    public void buildUI() {
        SearchView searchView = new SearchView(getActivity());
        searchView.setOnSearchListener(this);

        _searchPopup = new PopupWindow(searchView, Pixels.convertDipsToPixels(350), Pixels.convertDipsToPixels(70));
        _searchPopup.setAnimationStyle(R.anim.tablet_fade_in);
        _searchPopup.setFocusable(true);
        _searchPopup.setTouchable(true);

        _rootLayout = new LinearLayout(getActivity());
        _rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _rootLayout.setOrientation(LinearLayout.VERTICAL);

        _storeLayout = new StoreProductsLayout(getActivity(), this);
        _storeLayout.setUserLibrary(_isUserLibrary);
        LinearLayout.LayoutParams paramsStoreLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsStoreLayout.weight = 1;
        _storeLayout.setLayoutParams(paramsStoreLayout);

        _barLayout = new StoreProductsBarLayout(getActivity(), this);
        // This initial call with false sets the bar's inverted categories flag, which can minimize
        // its user-info bar in portrait.
        _barLayout.setShowCategoriesButton(false);
        _barLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        _rootLayout.addView(_barLayout);
        _rootLayout.addView(_storeLayout);
    }

    /**
     * Requests the "All" category of the current section without setting _lastCategory, so a later
     * updateUI with an equal item still triggers a load.
     */
    public void initialization() {
        AFDBCategory itemTagged = new AFDBCategory();
        if (_isUserLibrary) {
            itemTagged.setTagSection("AFStoreLibraryTab");
            itemTagged.setTagCriterion("CategorieTitle");
            itemTagged.setTagValue("All");
        } else {
            itemTagged.setTagSection("AFStoreTab");
            itemTagged.setTagCriterion("CategorieTitle");
            itemTagged.setTagValue("All");
        }
        sendDBRequest(itemTagged);
    }

    private void loadPreferences() {
        SharedPreferences prefs = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to date order, ascending, when nothing has been saved yet.
        _sortedTypeID = prefs.getInt(PREF_KEY_SORT_TYPE, MENU_ID_SORT_DATE);
        _sortedAsc = prefs.getBoolean(PREF_KEY_SORT_ASC, true);
    }

    private void savePreferences() {
        SharedPreferences prefs = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREF_KEY_SORT_TYPE, _sortedTypeID);
        prefsEditor.putBoolean(PREF_KEY_SORT_ASC, _sortedAsc);
        // commit writes the values before returning, on the calling thread.
        prefsEditor.commit();
    }

    /***************************
     ** CONTENT FRAGMENT METHODS
     ***************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the layout built in onCreate, so the same view tree is handed out each time a
        // view is requested.
        return _rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the user-info bar in library mode or the header toggle in store mode.
        _barLayout.refresh(_isUserLibrary);
    }

    @Override
    public String getName() {
        return "storeContentFragment";
    }

    @Override
    public void refresh() {
        // Clearing _lastCategory lets the next updateUI reload even an item equal to the previous
        // one.
        _lastCategory = null;
        initialization();
    }

    @Override
    public void updateUI(AFItemTagged item) {
        // Ignores items with any null tag part and repeats of the last accepted item; search
        // requests from onSearch pass through here too.
        if (item != null && item.getTagSection() != null && item.getTagCriterion() != null && item.getTagValue() != null && !item.equals(_lastCategory)) {
            _lastCategory = item;
            sendDBRequest(_lastCategory);
        }
    }

    @Override
    public void bindAllResources() {
    }

    @Override
    public void unbindAllResources() {
    }

    /**************************
     ** STORE FRAGMENT METHODS
     **************************/
    public void sendDBRequest(AFItemTagged category) {
        // A new loader is created for every request. The previous one is cancelled so its result
        // cannot replace the newer one.
        if (_loadProductsThread != null)
            _loadProductsThread.cancel(false);
        // The loader receives the application context, and the three tag parts are passed to
        // execute in section, criterion, value order.
        _loadProductsThread = new LoadProductsThread(getActivity().getApplicationContext(), _dataManager, this);
        _loadProductsThread.execute(category.getTagSection(), category.getTagCriterion(), category.getTagValue());
    }

    @Override
    public void updateData(List<AFDBComicLight> nextProducts) {
        // The existing list is refilled rather than replaced, so the sort and reverse steps below
        // work on the same object the grid is given.
        _dataProducts.clear();
        _dataProducts.addAll(nextProducts);

        // Example: titles B, A, C under title sort become A, B, C, and with _sortedAsc false the
        // reverse below gives C, B, A. The returned flag is ignored here, so an unrecognised saved
        // id leaves the incoming order, reversed only if descending.
        sortDataProducts(_sortedTypeID);

        if (!_sortedAsc)
            Collections.reverse(_dataProducts);

        _storeLayout.initializeWithData(_dataProducts);
        _storeLayout.disableWaiting();

        _isDataReady = true;
    }

    /**
     * Only updates the flag and the grid and starts no request; the new section is used by the
     * next initialization or search.
     */
    public void setUserLibrary(boolean isUserLibrary) {
        _isUserLibrary = isUserLibrary;
        if (_storeLayout != null) {
            _storeLayout.setUserLibrary(_isUserLibrary);
        }
    }

    public AFDBComicLight getProductList(int index) {
        AFDBComicLight comicLight = null;
        // Out-of-range indexes such as -1 or size() return null.
        if ((index >= 0) && (index < _dataProducts.size())) {

            comicLight = _dataProducts.get(index);

            // Rewrites the item's tag section in place: logged in and purchased gives the library
            // tab, anything else the store tab. isLogged is checked first, so getUserAccount is
            // not reached for a logged-out user.
            if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(comicLight.getComicID())) {
                comicLight.setTagSection("AFStoreLibraryTab");
            } else {
                comicLight.setTagSection("AFStoreTab");
            }
        }
        return comicLight;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("StoreFragment", "onItemClick : " + position);
        AFDBComicLight comicLight = getProductList(position);
        if (comicLight != null) {
            // Only in-range positions open the product screen.
            startProductActivity(comicLight);
        }
    }

    public void displayHideActivityHeader() {
        ((AveComicsTabletActivity) getActivity()).displayHideHeaderFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            if (v.getTag().equals(TAG_ACTION_SORT)) {
                choiceSortDataProducts(v);
            } else if (v.getTag().equals(TAG_ACTION_SORT_ASC)) {
                sortAscDataProducts();
            } else if (v.getTag().equals(TAG_ACTION_SORT_DESC)) {
                sortDescDataProducts();
            } else if (v.getTag().equals(TAG_ACTION_SHOW_HIDE_CATEGORIES)) {
                // The activity's return value is passed on to the bar, which stores it inverted.
                if (((AveComicsTabletActivity) getActivity()).displayHideSideFragment())
                    _barLayout.setShowCategoriesButton(true);
                else
                    _barLayout.setShowCategoriesButton(false);
            } else if (v.getTag().equals(TAG_ACTION_SHOW_HIDE_HEADER)) {
                // The header toggle icon follows the boolean the activity returns.
                _barLayout.setActivedShowHeader(((AveComicsTabletActivity) getActivity()).displayHideHeaderFragment());
            } else if (v.getTag().equals(TAG_ACTION_SEARCH)) {
                showSearchProducts(v);
            }
        }
    }

    public void choiceSortDataProducts(View anchor) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        menu.setOnMenuItemClickListener(this);
        menu.getMenu().add(CATEGORIES_ID_SORT, MENU_ID_SORT_TITLE, 1, "Title");
        menu.getMenu().add(CATEGORIES_ID_SORT, MENU_ID_SORT_DATE, 2, "Date");
        menu.getMenu().add(CATEGORIES_ID_SORT, MENU_ID_SORT_RATING, 3, "Rating");
        menu.getMenu().setGroupCheckable(CATEGORIES_ID_SORT, true, true);
        // Marks the current sort type so the menu opens with it checked.
        menu.getMenu().findItem(_sortedTypeID).setChecked(true);
        menu.show();
    }

    public void showSearchProducts(View anchor) {
        // Each click on the search button toggles the popup.
        if (_searchPopup.isShowing())
            _searchPopup.dismiss();
        else
            _searchPopup.showAsDropDown(anchor);
    }

    /**
     * Reverses the current list in place rather than sorting again, then saves and flips the
     * button to the descending action. Example: C, B, A becomes A, B, C.
     */
    public void sortAscDataProducts() {
        _sortedAsc = true;
        Collections.reverse(_dataProducts);
        _storeLayout.initializeWithData(_dataProducts);
        savePreferences();
        _barLayout.enableDescSortButton();
    }

    public void sortDescDataProducts() {
        _sortedAsc = false;
        // Mirror of sortAscDataProducts: reverses in place, saves, and flips the button back to
        // the ascending action.
        Collections.reverse(_dataProducts);
        _storeLayout.initializeWithData(_dataProducts);
        savePreferences();
        _barLayout.enableAscSortButton();
    }

    /******************************
     ** SEARCH POPUP METHODS
     ******************************/
    @Override
    public void onSearch(String keyword) {
        _searchPopup.dismiss();

        // The search is sent as a "Search" criterion in the current section with the keyword as
        // its value. It goes through updateUI, so a search equal to the last accepted request does
        // not reload.
        AFDBCategory itemTagged = new AFDBCategory();
        if (_isUserLibrary) {
            itemTagged.setTagSection("AFStoreLibraryTab");
        } else {
            itemTagged.setTagSection("AFStoreTab");
        }
        itemTagged.setTagCriterion("Search");
        itemTagged.setTagValue(keyword);
        updateUI(itemTagged);
    }

    @Override
    public void onCloseSearch() {
        _searchPopup.dismiss();
    }

    /******************************
     ** SORT POPUP METHODS
     ******************************/
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The list is sorted by the comparator, then reversed when _sortedAsc is false. Preferences
        // are saved only when the id was recognised.
        boolean isSortedData = sortDataProducts(item.getItemId());
        if (isSortedData) {
            if (!_sortedAsc)
                Collections.reverse(_dataProducts);
            _storeLayout.initializeWithData(_dataProducts);
            savePreferences();
        }
        return isSortedData;
    }

    /**
     * Sorts in place with the comparator for the given id and records that id. An unknown id
     * changes nothing and returns false; an empty list still counts as sorted.
     */
    public boolean sortDataProducts(int sortedTypeID) {
        boolean isSortedData = false;
        switch (sortedTypeID) {
            case MENU_ID_SORT_TITLE:
                _sortedTypeID = MENU_ID_SORT_TITLE;
                Collections.sort(_dataProducts, AFDBComicLightComparatorFactory.getComicComparator(AFDBComicLightComparatorFactory.AFDBComicComparatorType.AFDBComicComparatorTypeTitle));
                isSortedData = true;
                break;
            case MENU_ID_SORT_DATE:
                _sortedTypeID = MENU_ID_SORT_DATE;
                Collections.sort(_dataProducts, AFDBComicLightComparatorFactory.getComicComparator(AFDBComicLightComparatorFactory.AFDBComicComparatorType.AFDBComicLightComparatorTypePublish));
                isSortedData = true;
                break;
            case MENU_ID_SORT_RATING:
                _sortedTypeID = MENU_ID_SORT_RATING;
                Collections.sort(_dataProducts, AFDBComicLightComparatorFactory.getComicComparator(AFDBComicLightComparatorFactory.AFDBComicComparatorType.AFDBComicLightComparatorTypeRating));
                isSortedData = true;
                break;

            default:
                break;
        }
        return isSortedData;
    }
}
