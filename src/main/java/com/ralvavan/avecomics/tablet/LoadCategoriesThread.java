/*
 * Loads, on a background thread, the rows for a store or library browsing list and hands them to a
 * listener on the UI thread. Three string parameters name a section, a criterion and a value. With
 * no criterion, a fixed menu of criterion rows is built from StaticDBCategoryItems. With a
 * criterion but no value, the matching artists, keywords, publishers or collections come from
 * AFStoreDataManager; the store's price criterion instead gives a fixed set of price bands. Each
 * database row is tagged with the section, the criterion and its own ID, the same three-part shape
 * as the task's input.
 */
package com.ralvavan.avecomics.tablet;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFAveKeyword;
import com.ralvavan.avecomics.dal.database.model.AFDBArtist;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.dal.database.model.AFDBCollection;
import com.ralvavan.avecomics.dal.database.model.AFDBPublisher;
import com.ralvavan.avecomics.tablet.fragments.store.StaticDBCategoryItems;
import com.ralvavan.glLibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The result type is List<AFDBCategory>, so every artist, keyword, publisher and collection model
 * added below must be a subtype of AFDBCategory for addAll to compile.
 */
public class LoadCategoriesThread extends AsyncTask<String, Void, List<AFDBCategory>>
{
    /**
     * Used only to build StaticDBCategoryItems rows and to read the language string resource, and
     * it is read on the background thread.
     */
    private Context _context;
    private AFStoreDataManager _dataManager;
    /**
     * Receives the finished list in onPostExecute; a null listener would make that call throw.
     */
    private OnLoadCategories _listener;
    
    public LoadCategoriesThread(Context context, AFStoreDataManager dataManager, OnLoadCategories listener)
    {
        _context = context;
        _dataManager = dataManager;
        _listener = listener;
    }
    
    @Override
    protected List<AFDBCategory> doInBackground(String... params) {
        String paramFieldSection = null;
        String paramFieldCriterion = null;
        String paramFieldValue = null;
        
        // Any argument count other than exactly three leaves all three fields null, so no section
        // check below matches and an empty list is returned; for example execute("AFStoreTab")
        // yields an empty list, not the store menu.
        if (params.length == 3) {
            paramFieldSection = params[0];
            paramFieldCriterion = params[1];
            paramFieldValue = params[2];
        }
        
        List<AFDBCategory> dataCategory = new ArrayList<AFDBCategory>();
        
        // Calling equals on the constant keeps a null section from throwing; an unknown section
        // also falls through to the empty list.
        if ("AFStoreTab".equals(paramFieldSection)) {
            if (paramFieldCriterion == null) {
                dataCategory.add(StaticDBCategoryItems.getStoreTitleItem(_context));
                dataCategory.add(StaticDBCategoryItems.getStoreArtistItem(_context));
                dataCategory.add(StaticDBCategoryItems.getStoreCategoryItem(_context));
                dataCategory.add(StaticDBCategoryItems.getStorePublisherItem(_context));
                dataCategory.add(StaticDBCategoryItems.getStoreCollectionItem(_context));
                // The price-band row is left out for the AveErotix release type, so the store menu
                // has six rows there and seven otherwise.
                if (AFAppUtils.getReleaseType() != AFAppUtils.AppReleaseType.AveErotix) {
                    dataCategory.add(StaticDBCategoryItems.getStorePriceItem(_context));
                }
                dataCategory.add(StaticDBCategoryItems.getStoreComingSoonItem(_context));
            }else if (paramFieldValue == null) {
                if (paramFieldCriterion.equals("CategorieArtist")) {
                    // Store lookups pass false as the last flag; the library branch below makes
                    // the same calls with true.
                    List<AFDBArtist> resultArtists = _dataManager.getAllArtists(-1, false);
                    int cptArtists = 0;
                    for (AFDBArtist artist : resultArtists) {
                        artist.setTagSection("AFStoreTab");
                        artist.setTagCriterion("CategorieArtist");
                        // Worked case: params ("AFStoreTab", "CategorieArtist", null) gives each
                        // artist the tags ("AFStoreTab", "CategorieArtist", its artist ID).
                        artist.setTagValue(artist.getArtistID());
                        cptArtists++;
                    }
                    dataCategory.addAll(resultArtists);
                }else if (paramFieldCriterion.equals("CategorieKeyword")) {
                    // The language ID is read through the Context from the tablet_language_id
                    // string resource, so it resolves according to the current resource
                    // configuration.
                    List<AFAveKeyword> resultKeywords = _dataManager.getAllCategories(false, _context.getString(R.string.tablet_language_id));
                    int cptKeywords = 0;
                    for (AFAveKeyword keyword : resultKeywords) {
                        keyword.setTagSection("AFStoreTab");
                        keyword.setTagCriterion("CategorieKeyword");
                        keyword.setTagValue(keyword.getKeywordID());
                        cptKeywords++;
                    }
                    dataCategory.addAll(resultKeywords);
                }else if (paramFieldCriterion.equals("CategoriePublisher")) {
                    List<AFDBPublisher> resultPublishers = _dataManager.getAllPublishers(false);
                    int cptPublishers = 0;
                    for (AFDBPublisher publisher : resultPublishers) {
                        publisher.setTagSection("AFStoreTab");
                        publisher.setTagCriterion("CategoriePublisher");
                        publisher.setTagValue(publisher.getPubisherID());
                        cptPublishers++;
                    }
                    dataCategory.addAll(resultPublishers);
                }else if (paramFieldCriterion.equals("CategorieCollection")) {
                    List<AFDBCollection> resultCollections = _dataManager.getAllCollections(-1, false);
                    int cptCollections = 0;
                    for (AFDBCollection collection : resultCollections) {
                        collection.setTagSection("AFStoreTab");
                        collection.setTagCriterion("CategorieCollection");
                        collection.setTagValue(collection.getCollectionID());
                        cptCollections++;
                    }
                    dataCategory.addAll(resultCollections);
                }else if (paramFieldCriterion.equals("CategoriePrice")) {
                    // The price bands are five fixed rows in this order, with no database call.
                    dataCategory.add(StaticDBCategoryItems.getStorePriceFreeItem(_context));
                    dataCategory.add(StaticDBCategoryItems.getStorePriceLess1Item(_context));
                    dataCategory.add(StaticDBCategoryItems.getStorePriceLess3Item(_context));
                    dataCategory.add(StaticDBCategoryItems.getStorePriceLess5Item(_context));
                    dataCategory.add(StaticDBCategoryItems.getStorePriceMore5Item(_context));
                }
            }
        }else if ("AFStoreLibraryTab".equals(paramFieldSection)) {
            // The library menu has six fixed rows, with an archive row where the store has price
            // and coming-soon rows.
            if (paramFieldCriterion == null) {
               dataCategory.add(StaticDBCategoryItems.getLibTitleItem(_context));
               dataCategory.add(StaticDBCategoryItems.getLibArtistItem(_context));
               dataCategory.add(StaticDBCategoryItems.getLibCategoryItem(_context));
               dataCategory.add(StaticDBCategoryItems.getLibPublisherItem(_context));
               dataCategory.add(StaticDBCategoryItems.getLibCollectionItem(_context));
               dataCategory.add(StaticDBCategoryItems.getLibArchiveItem(_context));
           }else if (paramFieldValue == null) {
               // These are the same lookups as the store branch, but with the final flag true and
               // rows tagged with the library section; this section has no price criterion.
               if (paramFieldCriterion.equals("CategorieArtist")) {
                   List<AFDBArtist> resultArtists = _dataManager.getAllArtists(-1, true);
                   int cptArtists = 0;
                   for (AFDBArtist artist : resultArtists) {
                       artist.setTagSection("AFStoreLibraryTab");
                       artist.setTagCriterion("CategorieArtist");
                       artist.setTagValue(artist.getArtistID());
                       cptArtists++;
                   }
                   dataCategory.addAll(resultArtists);
               }else if (paramFieldCriterion.equals("CategorieKeyword")) {
                   List<AFAveKeyword> resultKeywords = _dataManager.getAllCategories(true, _context.getString(R.string.tablet_language_id));
                   int cptKeywords = 0;
                   for (AFAveKeyword keyword : resultKeywords) {
                       keyword.setTagSection("AFStoreLibraryTab");
                       keyword.setTagCriterion("CategorieKeyword");
                       keyword.setTagValue(keyword.getKeywordID());
                       cptKeywords++;
                   }
                   dataCategory.addAll(resultKeywords);
               }else if (paramFieldCriterion.equals("CategoriePublisher")) {
                   List<AFDBPublisher> resultPublishers = _dataManager.getAllPublishers(true);
                   int cptPublishers = 0;
                   for (AFDBPublisher publisher : resultPublishers) {
                       publisher.setTagSection("AFStoreLibraryTab");
                       publisher.setTagCriterion("CategoriePublisher");
                       publisher.setTagValue(publisher.getPubisherID());
                       cptPublishers++;
                   }
                   dataCategory.addAll(resultPublishers);
               }else if (paramFieldCriterion.equals("CategorieCollection")) {
                   List<AFDBCollection> resultCollections = _dataManager.getAllCollections(-1, true);
                   int cptCollections = 0;
                   for (AFDBCollection collection : resultCollections) {
                       collection.setTagSection("AFStoreLibraryTab");
                       collection.setTagCriterion("CategorieCollection");
                       collection.setTagValue(collection.getCollectionID());
                       cptCollections++;
                   }
                   dataCategory.addAll(resultCollections);
               }
           }
        }
        // Never null: an empty list is returned when no branch matched.
        return dataCategory;
    }

    @Override
    protected void onPostExecute(List<AFDBCategory> result) {
        // AsyncTask runs this on the UI thread after doInBackground, so the listener can update
        // views directly.
        _listener.updateData(result);
    }

    /**
     * Callback that receives the loaded rows once per task run.
     */
    public interface OnLoadCategories{
        public void updateData(List<AFDBCategory> categories);
    }
}
