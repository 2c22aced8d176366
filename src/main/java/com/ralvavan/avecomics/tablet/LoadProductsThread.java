/*
 * Loads, on a background thread, the comic list for a store or library screen and passes it to a
 * listener on the UI thread. The section, criterion and value parameters choose the
 * AFStoreDataManager query. The featured and top-20 sections ignore the criterion, and the store
 * section needs both a criterion and a value. Any other section, including null, is handled as the
 * library, which falls back to all bought comics. After the query, every comic is tagged with
 * section AFStoreTab, criterion ArticleView and its comic ID, whatever section it came from.
 */
package com.ralvavan.avecomics.tablet;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LoadProductsThread extends AsyncTask<String, Void, List<AFDBComicLight>>
{
    private Context _context;
    private AFStoreDataManager _dataManager;
    private OnLoadProducts _listener;
    
    public LoadProductsThread(Context context, AFStoreDataManager dataManager, OnLoadProducts listener)
    {
        _context = context;
        _dataManager = dataManager;
        _listener = listener;
    }
    
    @Override
    protected List<AFDBComicLight> doInBackground(String... params) {
        
        String paramFieldSection = null;
        String paramFieldCriterion = null;
        String paramFieldValue = null;
        
        // Other argument counts leave every field null; a null section then takes the library
        // branch and, with a null criterion, returns all bought comics.
        if (params.length == 3) {
            paramFieldSection = params[0];
            paramFieldCriterion = params[1];
            paramFieldValue = params[2];
        }

        
        List<AFDBComicLight> dataProducts = new ArrayList<AFDBComicLight>();
        
        // Store sections: Featured returns getNouveaute(null, 20) and Top20 returns getTopSell(20,
        // true); a non-null section other than these, AFStoreTab and the library gives an empty
        // list.
        if (paramFieldSection != null && !paramFieldSection.equals("AFStoreLibraryTab")) {
            if (paramFieldSection != null && !paramFieldSection.equals("AFStoreFeaturedTab")) {
                if (paramFieldSection.equals("AFStoreTop20Tab")) {
                    dataProducts.addAll(_dataManager.getTopSell(20,true));
                }else if (paramFieldSection.equals("AFStoreTab")) {
                    // Both criterion and value must be non-null, even for criteria that ignore the
                    // value such as CategorieTitle and CategorieComingSoon; otherwise the store
                    // section returns an empty list.
                    if (paramFieldCriterion != null && paramFieldValue != null) {
                        if (paramFieldCriterion.equals("CategorieTitle")) {
                            dataProducts.addAll(_dataManager.getAllComics("c.title", null, -1, null, false));
                        }else if (paramFieldCriterion.equals("CategorieArtist")) {
                            dataProducts.addAll(_dataManager.getComicsForArtist(paramFieldValue, "c.title", -1, false));
                        }else if (paramFieldCriterion.equals("CategorieKeyword")) {
                            // The keyword query takes vectors, so each vector here holds one
                            // element: the keyword value, and true.
                            Vector<String> tmp = new Vector<String>();
                            tmp.add(paramFieldValue);
                            Vector<Boolean> asCat = new Vector<Boolean>();
                            asCat.add(true);
                            dataProducts.addAll(_dataManager.getComicsForKeywords(tmp, asCat, -1, "c.title", false));
                        }else if (paramFieldCriterion.equals("CategoriePublisher")) {
                            dataProducts.addAll(_dataManager.getcomicsForPublisher(paramFieldValue, false));
                        }else if (paramFieldCriterion.equals("CategorieCollection")) {
                            dataProducts.addAll(_dataManager.getComicsForCollection(paramFieldValue, false));
                        }else if (paramFieldCriterion.equals("CategoriePrice")) {
                            dataProducts.addAll(_dataManager.getComicsForPrice(paramFieldValue, "c.title",false));
                        }else if (paramFieldCriterion.equals("CategorieComingSoon")) {
                            dataProducts.addAll(_dataManager.getComicsForComingSoon(false));
                        }else if (paramFieldCriterion.equals("Search")) {
                            // Search passes the value as the word together with c.title and
                            // simpleTitle, with false as the last flag; the library search below
                            // is the same call with true.
                            dataProducts.addAll(_dataManager.getComicsWithWord("c.title", -1, "simpleTitle", paramFieldValue, false));
                        }
                    }
                }
            }else{
                dataProducts.addAll(_dataManager.getNouveaute(null, 20));
            }
            
        }else{
            // Library branch, also taken for a null section. With both criterion and value, the
            // three recent lists parse the value as an integer and the rest use it as an ID or
            // search word; without both, all bought comics are returned.
            if (paramFieldCriterion != null && paramFieldValue != null) {
                if (paramFieldCriterion.equals("CategorieLastRead")) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric value, and
                    // nothing here catches it; "10" passes 10.
                    dataProducts.addAll(_dataManager.getLastRead(Integer.valueOf(paramFieldValue)));
                }else if (paramFieldCriterion.equals("CategorieRecentDownload")) {
                    // Recent downloads are filtered by the email of the current AFAccountManager
                    // user account.
                    dataProducts.addAll(_dataManager.getLastDownloads(Integer.valueOf(paramFieldValue), AFAccountManager.getInstance().getUserAccount().getEmail()));
                }else if (paramFieldCriterion.equals("CategorieRecentPurchase")) {
                    dataProducts.addAll(_dataManager.getAllBoughtComics(Integer.valueOf(paramFieldValue)));
                }else if (paramFieldCriterion.equals("CategorieTitle")) {
                    dataProducts.addAll(_dataManager.getAllBoughtComics());
                }else if (paramFieldCriterion.equals("CategorieArtist")) {
                    dataProducts.addAll(_dataManager.getComicsForArtist(paramFieldValue, "c.title", -1, true));
                }else if (paramFieldCriterion.equals("CategorieKeyword")) {
                    Vector<String> tmp = new Vector<String>();
                    tmp.add(paramFieldValue);
                    Vector<Boolean> asCat = new Vector<Boolean>();
                    asCat.add(true);
                    dataProducts.addAll(_dataManager.getComicsForKeywords(tmp, asCat, -1, "c.title", true));
                }else if (paramFieldCriterion.equals("CategoriePublisher")) {
                    dataProducts.addAll(_dataManager.getcomicsForPublisher(paramFieldValue, true));
                }else if (paramFieldCriterion.equals("CategorieCollection")) {
                    dataProducts.addAll(_dataManager.getComicsForCollection(paramFieldValue, true));
                }else if (paramFieldCriterion.equals("CategorieArchive")) {
                    // The archived comic IDs come from the current user account; the value string
                    // must be non-null to reach this branch but is not used.
                    dataProducts.addAll(_dataManager.getComicsWithComicsID(AFAccountManager.getInstance().getUserAccount().getArchivedComicsID()));
                }else if (paramFieldCriterion.equals("Search")) {
                    dataProducts.addAll(_dataManager.getComicsWithWord("c.title", -1, "simpleTitle", paramFieldValue, true));
                }
            }else {
                dataProducts.addAll(_dataManager.getAllBoughtComics());
            }
        }
        // Every product, library ones included, gets section AFStoreTab and criterion ArticleView,
        // so the tags do not carry the section that was queried.
        for (AFDBComicLight product : dataProducts) {

            product.setTagSection("AFStoreTab");
            product.setTagCriterion("ArticleView");
            product.setTagValue(product.getComicID());
        }
          
        return dataProducts;
    }

    @Override
    protected void onPostExecute(List<AFDBComicLight> result) {
        // Runs on the UI thread with the same list doInBackground returned, which is never null.
        _listener.updateData(result);
    }
    
    public interface OnLoadProducts{
        public void updateData(List<AFDBComicLight> products);
    }
    
}
