/*
 * Drives one categories page from a tagged item of section, criterion and value. updateForCategory
 * stores that item, shows the waiting view and builds a header: a search view for "AFStoreTab" or
 * a library bar for "AFStoreLibraryTab". It then clears the data and starts LoadCategoriesThread.
 * That AsyncTask builds the AFDBCategory list off the UI thread and passes it to updateData. The
 * waiting view is hidden only once both the data has arrived and notifyApplicationReady has been
 * called, in either order. Item clicks, the sort button and searches each start a new activity,
 * with the chosen item serialised to JSON under "InitWithItem". setView must run before
 * updateForCategory.
 */
package com.ralvavan.avecomics.phone.store.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFAveKeyword;
import com.ralvavan.avecomics.dal.database.model.AFDBArtist;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.dal.database.model.AFDBCollection;
import com.ralvavan.avecomics.dal.database.model.AFDBPublisher;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.avecomics.phone.AFDialogManager;
import com.ralvavan.avecomics.phone.store.products.AFProductsActivity;
import com.ralvavan.avecomics.phone.store.view.AFLibraryBar;
import com.ralvavan.avecomics.phone.store.view.AFSearchView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AFCategoriesController implements View.OnClickListener, AdapterView.OnItemClickListener, AFSearchView.OnSearchListener {

    // Context
    private Context _context;
    // View Item(s)
    private AFLibraryBar _libraryBar;

    private AFSearchView _searchView;
    private LinearLayout _categoriesLayoutHeader;
    // Data Controller
    private AFStoreDataManager _dataManager;
    /**
     * Mirrors the entries handed to the layout, so onItemClick can map a list position back to its
     * category. It is replaced with a new list on every updateForCategory.
     */
    private List<AFDBCategory> _dataCategories;
    // Thread for DataBase Fetch
    private LoadCategoriesThread _loadCategoriesThread;

    /**
     * Together with _isDataReady, this forms a two-way handshake: whichever of updateData and
     * notifyApplicationReady runs second removes the waiting view.
     */
    private boolean _isApplicationReady;
    private boolean _isDataReady;

    /**
     * The section, criterion and value this page shows. sendDBRequest and onSearch both read it,
     * so it must be set by updateForCategory before either runs.
     */
    private AFItemTagged _parentCategory;

    private AFCategoriesLayout _categoriesLayout;

    /**
     * Default constructor.
     *
     * @param context     Context using this instance
     * @param dataManager Helper for DataBase that fetches all data.
     */
    public AFCategoriesController(Context context, AFStoreDataManager dataManager) {
        // Get passed informations
        _context = context;
        _dataManager = dataManager;
        _isApplicationReady = false;
        _isDataReady = false;

    }

    /**
     * Update Data and UI when a new category is required.
     *
     * @param category The selected category.
     */
    public void updateForCategory(AFItemTagged category) {

        // Get the choosen category
        _parentCategory = category;

        // Initialization of required Articles Array
        _dataCategories = new ArrayList<AFDBCategory>();

        // Has no effect if the layout is already waiting, so repeated updates don't rebuild the
        // waiting view.
        _categoriesLayout.enableWaiting();


        // Update HeaderView
        if (_parentCategory.getTagSection().equals("AFStoreTab")) {

            _searchView = new AFSearchView(_context);
            _searchView.setOnSearchListener(this);

            // A 45 dp tall search bar with 15 dp above and below, converted to pixels for the
            // current screen density.
            LinearLayout.LayoutParams paramsSearchView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(45));
            paramsSearchView.bottomMargin = Pixels.convertDipsToPixels(15);
            paramsSearchView.topMargin = Pixels.convertDipsToPixels(15);
            _searchView.setLayoutParams(paramsSearchView);

            _categoriesLayoutHeader = _searchView;

            // ListView Item Layout
        } else if (_parentCategory.getTagSection().equals("AFStoreLibraryTab")) {

            _libraryBar = new AFLibraryBar(_context);
            // The sort button gets its click listener and label only when the item has a
            // criterion. At the library root the criterion is null, so the bar shows without sort
            // handling.
            if (_parentCategory.getTagCriterion() != null) {
                _libraryBar.propagateOnClickListener(this);
                _libraryBar.setTextSortButton(_parentCategory.getTagCriterion());
            }
            // Searches from either kind of header end up in onSearch.
            _libraryBar.getSearchView().setOnSearchListener(this);

            // Set Layout parameters
            LinearLayout.LayoutParams paramsProductsLayoutHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _libraryBar.setLayoutParams(paramsProductsLayoutHeader);

            _categoriesLayoutHeader = _libraryBar;
        }

        // Add HeaderView to View
        if (_categoriesLayoutHeader != null) {
            _categoriesLayout.setHeaderView(_categoriesLayoutHeader);
        }

        // Inform Layout to initialize itself
        initializeData();

        // Make the DB request
        sendDBRequest();
    }

    /**
     * Method that sets the Layout to use.
     * This is not done in the Constructor because Layout itself is Controller's parameters.
     *
     * @param categoriesLayout The Layout that will be used
     */
    public void setView(AFCategoriesLayout categoriesLayout) {
        _categoriesLayout = categoriesLayout;
    }

    /**
     * Method called to send a DataBase Request with the current choosen Category.
     * This method launches a Thread.
     */
    public void sendDBRequest() {

        // cancel(false) lets a running doInBackground finish, but AsyncTask does not deliver
        // onPostExecute for a cancelled task. A stale result from an earlier category therefore
        // never reaches updateData.
        if (_loadCategoriesThread != null)
            _loadCategoriesThread.cancel(false);
        _loadCategoriesThread = new LoadCategoriesThread(_context, _dataManager);
        // The argument order (section, criterion, value) must match how doInBackground unpacks
        // params, which it does only when exactly three are passed.
        _loadCategoriesThread.execute(_parentCategory.getTagSection(), _parentCategory.getTagCriterion(), _parentCategory.getTagValue());
    }

    /**
     * Relies on _dataCategories having been created by updateForCategory. Calling it first would
     * hit a null list.
     */
    public void initializeData() {

        // Clear Data
        _dataCategories.clear();

        // Inform Layout to initialize itself
        _categoriesLayout.initializeData();
    }

    /**
     * This method is called when user selected a specific Category AND after the
     * dataBase Request.
     *
     * @param nextArticles Object containing Table obtained
     */
    public void updateData(List<AFDBCategory> nextArticles) {

        // Update Data
        _dataCategories.addAll(nextArticles);

        // Inform View to reorganise itself
        _categoriesLayout.updateData(nextArticles);

        // If the application is not ready yet, the waiting view stays until notifyApplicationReady
        // runs.
        _isDataReady = true;
        if (_isApplicationReady)
            _categoriesLayout.disableWaiting();
    }

    public void notifyApplicationReady() {
        _isApplicationReady = true;
        // Covers the case where the data arrived first.
        if (_isDataReady)
            _categoriesLayout.disableWaiting();
    }

    public void freeMemory() {

    }

    /**
     * Each part is null-checked: the library bar and search view exist only once updateForCategory
     * has built the matching header, and the layout only once setView has run.
     */
    public void bindAllResources() {
        if (_categoriesLayout != null) {
            _categoriesLayout.bindAllResources();
        }
        if (_libraryBar != null) {
            _libraryBar.bindAllResources();
        }
        if (_searchView != null) {
            _searchView.bindAllResources();
        }
    }

    /**
     * Free the memory of all resources (bitmap, drawable binded to view).
     */
    public void unbindAllResources() {
        if (_categoriesLayout != null) {
            _categoriesLayout.unbindAllResources();
        }
        if (_libraryBar != null) {
            _libraryBar.unbindAllResources();
        }
        if (_searchView != null) {
            _searchView.unbindAllResources();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The ListView has one header view at position 0, so positions shift by one. Tapping the
        // first category gives position 1 and index 0. Tapping the header gives -1, which the
        // bounds check below ignores.
        int reelPosition = position - 1;

        // Check that the selected Item isn't out of array bounds
        if (reelPosition >= 0 && reelPosition < _dataCategories.size()) {

            // Get the selected category
            AFDBCategory categoryItem = _dataCategories.get(reelPosition);

            // Check if it is last special category
            if (categoryItem.getTagCriterion().equals("SpecialCategoriePrefsLanguages")) {
                // The special languages entry opens a dialog instead of navigating.
                AFDialogManager.getInstance().showLangagesDialog(_context);

                // If is not a special Category
            } else {

                // Check if we have to call generic activity or product activity
                if (categoryItem.getTagValue() == null) {
                    // An entry with no value is a criterion page, such as the artist list, so
                    // another categories screen opens for it. Entries with a value are leaves, and
                    // they open the products screen.
                    startCategoriesActivity(categoryItem);
                } else {
                    startProdutcsActivity(categoryItem);
                }
            }
        }

    }

    /**
     * Opens another categories screen for the item, passing its JSON representation under
     * "InitWithItem" with an empty navigation title. It is started for a result with the base
     * activity's request code.
     */
    public void startCategoriesActivity(AFDBCategory itemTaged) {

        // Transform Category Items to Json
        String categoryJSON = new Gson().toJson(itemTaged.getJSONRepresentation());

        // Initialize the Intent
        Intent intent = new Intent(_context, AFCategoriesActivity.class);
        intent.putExtra("NavigationTitle", "");
        intent.putExtra("InitWithItem", categoryJSON);

        // Start Categories Activity
        ((Activity) _context).startActivityForResult(intent, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);

    }

    /**
     * Same as startCategoriesActivity, but targets the library subclass and adds
     * FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, the activities above it
     * are cleared rather than a new copy being stacked.
     */
    public void startCategoriesLibraryActivity(AFDBCategory itemTaged) {

        // Transform Category Items to Json
        String categoryJSON = new Gson().toJson(itemTaged.getJSONRepresentation());

        // Initialize the Intent
        Intent intent = new Intent(_context, AFCategoriesLibraryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NavigationTitle", "");
        intent.putExtra("InitWithItem", categoryJSON);

        // Start Categories Activity
        ((Activity) _context).startActivityForResult(intent, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);

    }

    /**
     * Opens the products screen for a leaf category or a search item, sending the same
     * "InitWithItem" JSON extra as the categories screens.
     */
    public void startProdutcsActivity(AFDBCategory itemTaged) {

        // Transform Category Items to Json
        String categoryJSON = new Gson().toJson(itemTaged.getJSONRepresentation());

        // Initialize the Intent
        Intent intent = new Intent(_context, AFProductsActivity.class);
        intent.putExtra("NavigationTitle", "");
        intent.putExtra("InitWithItem", categoryJSON);

        // Start Products Activity
        ((Activity) _context).startActivityForResult(intent, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);

    }

    /**
     * Inner class that fetches, in background, all the categories depending the user's selected category.
     */
    private class LoadCategoriesThread extends AsyncTask<String, Void, List<AFDBCategory>> {

        /**
         * These fields shadow the outer controller's fields of the same names. The task uses the
         * copies passed to its constructor.
         */
        private Context _context;

        // Data Controller
        private AFStoreDataManager _dataManager;

        public LoadCategoriesThread(Context context, AFStoreDataManager dataManager) {
            // Get passed informations
            _context = context;
            _dataManager = dataManager;
        }

        /**
         * Chooses entries by section, then criterion. With a null criterion it returns that
         * section's fixed root menu. With a criterion and a null value it returns database rows
         * for that criterion. Any other mix, or an unmatched criterion, gives an empty list.
         */
        @Override
        protected List<AFDBCategory> doInBackground(String... params) {
            List<AFDBCategory> dataCategory;

            String paramFieldSection = null;
            String paramFieldCriterion = null;
            String paramFieldValue = null;
            // Any other argument count leaves all three null.
            if (params.length == 3) {
                paramFieldSection = params[0];
                paramFieldCriterion = params[1];
                paramFieldValue = params[2];
            }

            // Initialization
            dataCategory = new ArrayList<AFDBCategory>();

            // STORE CASE
            if (paramFieldSection.equals("AFStoreTab")) {

                // Main Store Categories Page :
                // DESCRIPTION
                // ARTIST
                // CATEGORY
                // PUBLISHER
                // COLLECTION
                // PRICE
                // RELEASE DATE
                // ---------
                // LANGUAGE

                if (paramFieldCriterion == null) {
                    // Store root order: title, artist, category, publisher, collection, optional
                    // price, coming soon, a separator, then languages.
                    dataCategory.add(AFStaticDBCategoryItems.getStoreTitleItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getStoreArtistItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getStoreCategoryItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getStorePublisherItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getStoreCollectionItem(_context));
                    // The price entry is left out for the AveErotix release type. For example,
                    // that build shows eight entries instead of nine.
                    if (AFAppUtils.getReleaseType() != AFAppUtils.AppReleaseType.AveErotix) {
                        dataCategory.add(AFStaticDBCategoryItems.getStorePriceItem(_context));
                    }
                    dataCategory.add(AFStaticDBCategoryItems.getStoreComingSoonItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getSeparatorItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getStoreLanguagesItem(_context));

                    // SubCategories Pages
                } else if (paramFieldValue == null) {

                    // CATEGORIES
                    if (paramFieldCriterion.equals("CategorieArtist")) {
                        // The store branches pass false as the boolean argument to the data
                        // manager, while the matching library branches pass true.
                        List<AFDBArtist> resultArtists = _dataManager.getAllArtists(-1, false);

                        // Add all Categories informations in the array
                        int cptArtists = 0;
                        for (AFDBArtist artist : resultArtists) {

                            // Set Tagged Item Properties
                            artist.setTagSection("AFStoreTab");
                            artist.setTagCriterion("CategorieArtist");
                            // Giving each row its own ID as the value makes onItemClick treat it
                            // as a leaf and open the products screen for that artist.
                            artist.setTagValue(artist.getArtistID());

                            cptArtists++;
                        }
                        dataCategory.addAll(resultArtists);

                    } else if (paramFieldCriterion.equals("CategorieKeyword")) {
                        // The language ID comes from a string resource, so the keyword list
                        // follows the app's localised resources.
                        List<AFAveKeyword> resultKeywords = _dataManager.getAllCategories(false,
                                _context.getString(R.string.avecomics_phone_language_id));

                        // Add all Categories informations in the array
                        int cptKeywords = 0;
                        for (AFAveKeyword keyword : resultKeywords) {

                            // Set Tagged Item properties
                            keyword.setTagSection("AFStoreTab");
                            keyword.setTagCriterion("CategorieKeyword");
                            keyword.setTagValue(keyword.getKeywordID());

                            cptKeywords++;
                        }
                        dataCategory.addAll(resultKeywords);

                    } else if (paramFieldCriterion.equals("CategoriePublisher")) {
                        List<AFDBPublisher> resultPublishers = _dataManager.getAllPublishers(false);

                        // Add all Categories informations in the array
                        int cptPublishers = 0;
                        for (AFDBPublisher publisher : resultPublishers) {

                            // Set Tagged Item properties
                            publisher.setTagSection("AFStoreTab");
                            publisher.setTagCriterion("CategoriePublisher");
                            publisher.setTagValue(publisher.getPubisherID());

                            cptPublishers++;
                        }
                        dataCategory.addAll(resultPublishers);

                    } else if (paramFieldCriterion.equals("CategorieCollection")) {
                        List<AFDBCollection> resultCollections = _dataManager.getAllCollections(-1, false);

                        // Add all Categories informations in the array
                        int cptCollections = 0;
                        for (AFDBCollection collection : resultCollections) {

                            // Set Tagged Item properties
                            collection.setTagSection("AFStoreTab");
                            collection.setTagCriterion("CategorieCollection");
                            collection.setTagValue(collection.getCollectionID());

                            cptCollections++;
                        }
                        dataCategory.addAll(resultCollections);

                    } else if (paramFieldCriterion.equals("CategoriePrice")) {
                        // Add all
                        // Categories
                        // informations in
                        // the array
                        dataCategory.add(AFStaticDBCategoryItems.getStorePriceFreeItem(_context));
                        // Price pages are fixed entries, not database rows, so they need no data
                        // manager call.
                        dataCategory.add(AFStaticDBCategoryItems.getStorePriceLess1Item(_context));
                        dataCategory.add(AFStaticDBCategoryItems.getStorePriceLess3Item(_context));
                        dataCategory.add(AFStaticDBCategoryItems.getStorePriceLess5Item(_context));
                        dataCategory.add(AFStaticDBCategoryItems.getStorePriceMore5Item(_context));
                    }
                }

                // LIBRARY CASE
            } else if (paramFieldSection.equals("AFStoreLibraryTab")) {

                // Main Library Categories Page :
                // LAST READ
                // DOWNLOAD DATE
                // ---------
                // DESCRIPTION
                // ARTIST
                // CATEGORY
                // PUBLISHER
                // COLLECTION
                // ---------
                // ARCHIVE

                if (paramFieldCriterion == null) {

                    // Library root order: last read, download date, a separator, title, artist,
                    // category, publisher, collection, a separator, then archive.
                    dataCategory.add(AFStaticDBCategoryItems.getLibLastReadItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getLibDownloadDateItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getSeparatorItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getLibTitleItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getLibArtistItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getLibCategoryItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getLibPublisherItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getLibCollectionItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getSeparatorItem(_context));
                    dataCategory.add(AFStaticDBCategoryItems.getLibArchiveItem(_context));
                    // SubCategories Pages
                } else if (paramFieldValue == null) {

                    // CATEGORIES
                    if (paramFieldCriterion.equals("CategorieArtist")) {
                        // This mirrors the store artist branch, but rows are tagged with the
                        // library section, so clicking one opens products within the library.
                        List<AFDBArtist> resultArtists = _dataManager.getAllArtists(-1, true);

                        // Add all Categories informations in the array
                        int cptArtists = 0;
                        for (AFDBArtist artist : resultArtists) {

                            // Set tagged items Properties
                            artist.setTagSection("AFStoreLibraryTab");
                            artist.setTagCriterion("CategorieArtist");
                            artist.setTagValue(artist.getArtistID());

                            cptArtists++;
                        }
                        dataCategory.addAll(resultArtists);

                    } else if (paramFieldCriterion.equals("CategorieKeyword")) {
                        List<AFAveKeyword> resultCategories = _dataManager.getAllCategories(true,
                                _context.getString(R.string.avecomics_phone_language_id));

                        // Add all Categories informations in the array
                        int cptCategories = 0;
                        for (AFAveKeyword category : resultCategories) {

                            // Set Tagged Item Properties
                            category.setTagSection("AFStoreLibraryTab");
                            category.setTagCriterion("CategorieKeyword");
                            category.setTagValue(category.getKeywordID());

                            cptCategories++;
                        }
                        dataCategory.addAll(resultCategories);

                    } else if (paramFieldCriterion.equals("CategoriePublisher")) {
                        List<AFDBPublisher> resultPublishers = _dataManager.getAllPublishers(true);

                        // Add all Categories informations in the array
                        int cptPublishers = 0;
                        for (AFDBPublisher publisher : resultPublishers) {

                            // Set Tagged Item Properties
                            publisher.setTagSection("AFStoreLibraryTab");
                            publisher.setTagCriterion("CategoriePublisher");
                            publisher.setTagValue(publisher.getPubisherID());

                            cptPublishers++;
                        }
                        dataCategory.addAll(resultPublishers);

                    } else if (paramFieldCriterion.equals("CategorieCollection")) {
                        List<AFDBCollection> resultCollections = _dataManager.getAllCollections(-1, true);

                        // Add all Categories informations in the array
                        int cptCollections = 0;
                        for (AFDBCollection collection : resultCollections) {

                            // Set Tagged Item Properties
                            collection.setTagSection("AFStoreLibraryTab");
                            collection.setTagCriterion("CategorieCollection");
                            collection.setTagValue(collection.getCollectionID());

                            cptCollections++;
                        }
                        dataCategory.addAll(resultCollections);
                    }
                }

            }


            // An empty list is still returned to onPostExecute and ends the waiting state like any
            // other result.
            return dataCategory;
        }

        @Override
        protected void onPostExecute(List<AFDBCategory> result) {
            // Runs on the UI thread, so updateData can touch the views directly.
            updateData(result);
        }

    }

    // METHOD TO PROPAGATE CLICK IN ACTIVITY
    @Override
    public void onClick(View v) {
        // Only views tagged "ActionSort", which the library bar forwards here, do anything. This
        // opens the library root with only the section set. The fade_in and hold transition pairs
        // with AFCategoriesActivity's back animation for that page.
        if (v.getTag().equals("ActionSort")) {
            AFDBCategory itemTagged = new AFDBCategory();
            itemTagged.setTagSection("AFStoreLibraryTab");
            startCategoriesLibraryActivity(itemTagged);
            ((Activity) _context).overridePendingTransition(android.R.anim.fade_in, R.anim.avecomics_phone_hold);
        }
    }

    @Override
    public void onSearch(String keyword) {
        // A search opens the products screen with criterion "Search" and the keyword as value,
        // keeping the current page's section. For any other section, the search does nothing.
        if (_parentCategory.getTagSection().equals("AFStoreTab")) {
            AFDBCategory itemTagged = new AFDBCategory();
            itemTagged.setTagSection("AFStoreTab");
            itemTagged.setTagCriterion("Search");
            itemTagged.setTagValue(keyword);
            startProdutcsActivity(itemTagged);
        } else if (_parentCategory.getTagSection().equals("AFStoreLibraryTab")) {
            AFDBCategory itemTagged = new AFDBCategory();
            itemTagged.setTagSection("AFStoreLibraryTab");
            itemTagged.setTagCriterion("Search");
            itemTagged.setTagValue(keyword);
            startProdutcsActivity(itemTagged);
        }
    }
}
