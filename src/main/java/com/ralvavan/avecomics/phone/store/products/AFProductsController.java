/*
 * Drives a product listing for one tagged category. updateForCategory picks the layout (a special
 * grid for the Top20 section, a list otherwise), adds a section-specific header, clears the data
 * and starts a background query. The query result comes back through onPostExecute into
 * updateData, which appends it to _dataProducts and to the layout. The waiting state is removed
 * only after both notifyApplicationReady and updateData have run, in either order. Click, banner
 * and search callbacks turn rows or IDs into tagged items and open product, products or
 * category-library activities, or hand the product to an OnProductClick listener.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.component.pub.PubView;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.avecomics.phone.store.categories.AFCategoriesLibraryActivity;
import com.ralvavan.avecomics.phone.store.product.AFProductActivity;
import com.ralvavan.avecomics.phone.store.view.AFLibraryBar;
import com.ralvavan.avecomics.phone.store.view.AFSearchView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFGridItem;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AFProductsController implements View.OnClickListener, 
														 AbsListView.OnScrollListener,
				                                         AdapterView.OnItemClickListener,
														 PubView.AFPubManagerListener,
														 AFSearchView.OnSearchListener,
                                                         AFGridItem.OnGridItemClickListener
{
	private Context _context;

	private AFStoreDataManager _dataManager;

	private LinearLayout _rootLayout;

    private AFIProductsLayout _productsLayout;

    /**
     * Holds the most recent query. Only its result should reach updateData.
     */
    private LoadCategoriesThread _loadProductsThread;
    
    private AFItemTagged _parentCategory;

    /**
     * Shadow copy of what the layout shows, used to map click positions back to products. It is
     * null until updateForCategory has run.
     */
    private List<AFDBComicLight> _dataProducts;

    private LinearLayout _productsLayoutHeader;
    
    private PubView _pubView;
    
    private AFLibraryBar _libraryBar;

    /**
     * _isApplicationReady and _isDataReady together gate disableWaiting. Whichever of
     * notifyApplicationReady and updateData runs second removes the waiting state.
     */
    private boolean _isApplicationReady;

    private boolean _isDataReady;

    private OnProductClick _onProductClick;

    private boolean _isCellMultipleBackground;

    public AFProductsController(Context context, AFStoreDataManager dataManager, boolean multipleBakcground)
    {
        this._context = context;
        this._dataManager = dataManager;

        this._isApplicationReady = false;
        this._isDataReady = false;

        this._isCellMultipleBackground = multipleBakcground;
        buildUI();
    }
    
    /**
     * Requires a non-null category with a non-null tag section. The layout must be rebuilt first,
     * because the header, initializeData and the later updateData all act on _productsLayout.
     */
    public void updateForCategory(AFItemTagged category)
    {
        this._parentCategory = category;
        buildProductsLayout();

        this._dataProducts = new ArrayList<AFDBComicLight>();
        // Cleared so that a section without a header does not reuse the previous section's header
        // view.
        this._productsLayoutHeader = null;
        
        if (_parentCategory.getTagSection().equals("AFStoreFeaturedTab"))
        {
            this._pubView = new PubView(_context, new int[]{211,124}, 2);
            // The banner is limited to two columns. It reports clicks to onPubClicked through the
            // listener.
            this._pubView.setMaxNOfTotalColumn(2);
            _pubView.setListener(this);

			LinearLayout pubView = _pubView;
			
			LinearLayout.LayoutParams paramsPubView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	        		 																ViewGroup.LayoutParams.WRAP_CONTENT);
	        // A 10 dp gap, converted to pixels for the current density, separates the banner from
	        // the products below it.
	        paramsPubView.bottomMargin = Pixels.convertDipsToPixels(10);
	        pubView.setLayoutParams(paramsPubView);


			this._productsLayoutHeader = pubView;

        }
        else if(_parentCategory.getTagSection().equals("AFStoreLibraryTab"))
        {
	        _libraryBar = new AFLibraryBar(_context);
	        _libraryBar.propagateOnClickListener(this);
	        _libraryBar.getSearchView().setOnSearchListener(this);

			// The sort button text shows the current criterion only when the category has one.
			if (_parentCategory.getTagCriterion() != null) {
				_libraryBar.setTextSortButton(_parentCategory.getTagCriterion());
			}

			LinearLayout.LayoutParams paramsProductsLayoutHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			_libraryBar.setLayoutParams(paramsProductsLayoutHeader);

			_productsLayoutHeader = _libraryBar;
        }
        
        // Only the featured and library sections get a header. Every other section adds none.
        if(_productsLayoutHeader != null)
            _productsLayout.setHeaderView(_productsLayoutHeader);

        // The data is cleared before the query starts, so the query result is appended to an empty
        // list.
        initializeData();
        sendDBRequest();
    }

    public void buildUI()
    {
        this._rootLayout = new LinearLayout(_context);

    }
    
    /**
     * Reads _parentCategory, so it must be set before this is called. Removing all views first
     * keeps exactly one products layout inside the root.
     */
    public void buildProductsLayout()
    {
        this._rootLayout.removeAllViews();
        
        if(_parentCategory.getTagSection().equals("AFStoreTop20Tab"))
        {
            AFProductsSpecialGridLayout productsListLayout = new AFProductsSpecialGridLayout(_context, this);

            this._rootLayout.addView(productsListLayout);

            _productsLayout = productsListLayout;

        }
        else
        {
            AFProductsListLayout productsListLayout= new AFProductsListLayout(_context, this);

            this._rootLayout.addView(productsListLayout);

            _productsLayout = productsListLayout;
        }
    	
    }

    public void refresh()
	{
		if(_productsLayout != null)
		{
			this._productsLayout.refresh();
		}
	}

    public void bindAllResources()
    {
        if(_productsLayout != null)
        {
            this._productsLayout.bindAllResources();
        }
        if(_libraryBar != null)
        {
        	this._libraryBar.bindAllResources();
        }
        if(_pubView != null)
		{
			this._pubView.startOrResume();
		}
    }

    public void unbindAllResources()
    {
        if(_productsLayout != null)
        {
            this._productsLayout.unbindAllResources();
        }
        if(_libraryBar != null)
        {
        	this._libraryBar.unbindAllResources();
        }
        if(_pubView != null)
		{
			this._pubView.onPause();
		}
    }

    public void notifyApplicationReady()
    {
        this._isApplicationReady = true;
        // If the data arrived before the application was ready, the waiting state is dropped here.
        if(_isDataReady) {
            this._productsLayout.disableWaiting();
        }
    }

    public void sendDBRequest()
    {
    	// cancel(false) does not interrupt a running query. On a cancelled AsyncTask,
    	// onPostExecute is not called, so the old result never gets appended.
    	if (_loadProductsThread != null)
    		_loadProductsThread.cancel(false);
    	_loadProductsThread = new LoadCategoriesThread(_context, _dataManager);
        // The argument order is section, criterion, value, matching the indexes read in
        // doInBackground. Criterion and value may be null.
        _loadProductsThread.execute(new String[]{_parentCategory.getTagSection(), _parentCategory.getTagCriterion(), _parentCategory.getTagValue()});
    }

    public void initializeData()
    {
        this._dataProducts.clear();

        this._productsLayout.initializeData();
    }


    /**
     * Appends rather than replaces, so the result of one query adds to the list cleared by
     * initializeData.
     */
    public void updateData(List<AFDBComicLight> nextArticles) {
        this._dataProducts.addAll(nextArticles);

        this._productsLayout.updateData(nextArticles);

        // If the total list is still empty after appending (for example a query with 0 results),
        // an AFEmptyItem footer is shown with 8 dp side margins.
        if (_dataProducts.size() <= 0)
        {
            AFEmptyItem emptyItem = new AFEmptyItem(_context);

            LinearLayout.LayoutParams paramsProductsLayoutFooter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsProductsLayoutFooter.leftMargin = Pixels.convertDipsToPixels(8);
            paramsProductsLayoutFooter.rightMargin = Pixels.convertDipsToPixels(8);
            emptyItem.setLayoutParams(paramsProductsLayoutFooter);
            
            _productsLayout.setFooterView(emptyItem);
        }

        this._isDataReady = true;
        if(this._isApplicationReady) {
            this._productsLayout.disableWaiting();
        }
    }

    public View getView() {
        return _rootLayout;
    }
    
    public void freeMemory()
    {

    }

    
    public boolean isCellMultipleBackground() {
		return _isCellMultipleBackground;
	}

	public interface OnProductClick
    {
        public void onProductClick(AFDBComicLight product);
    }

    public void setOnProductClick(OnProductClick onProductClick) {
        this._onProductClick = onProductClick;
    }

	/**
	 * Returns null for any position outside 0 to size-1. For a valid position it also changes the
	 * stored product's section: a logged-in user who bought the comic gets the library section,
	 * and everyone else gets the store section, which overrides the tag set in doInBackground.
	 */
	public AFDBComicLight getProductList(int position)
    {
        AFDBComicLight comicLight = null;
        if(position>= 0 && position < _dataProducts.size()) {
			comicLight = _dataProducts.get(position);

            if(AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(comicLight.getComicID()))
                comicLight.setTagSection("AFStoreLibraryTab");
            else
                comicLight.setTagSection("AFStoreTab");
        }

		return comicLight;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
        // The list has a header in row 0, so adapter position 1 maps to product index 0. Position
        // 0, the header itself, becomes -1, which getProductList turns into null, and the click is
        // ignored.
        position -=1; //-1 because of the header
		final AFDBComicLight comicLight = getProductList(position);
		if (comicLight != null)
		{
            // A registered listener takes the place of opening the product screen.
            if (this._onProductClick != null)
            {
                _onProductClick.onProductClick(comicLight);
            }
            else
            {
			    startProductActivity(comicLight);
            }
		}
	}


	/**
	 * The banner supplies a product ID, so it is first mapped to a comic ID. The section is then
	 * chosen by purchase status, the same way getProductList chooses it.
	 */
	@Override
	public void onPubClicked(String productID)
	{

		String comicID = _dataManager.getComicIDForProductID(productID);

		final AFItemTagged itemTagged = new AFItemTagged();
		if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(comicID)) {
			itemTagged.setTagSection("AFStoreLibraryTab");
		}
		else {
			itemTagged.setTagSection("AFStoreTab");
		}

		itemTagged.setTagCriterion("AFStoreLibraryTab");
		itemTagged.setTagValue(comicID);
		startProductActivity(itemTagged);
	}
	
	/**
	 * The item travels to the product screen as a Gson JSON string under "InitWithItem". _context
	 * must be an Activity, because of the cast used to start it for a result.
	 */
	public void startProductActivity(AFItemTagged itemTagged) 
	{
        String categoryJSON = new Gson().toJson(itemTagged.getJSONRepresentation());

		Intent i = new Intent(_context, AFProductActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("NavigationTitle", "");
		i.putExtra("InitWithItem", categoryJSON);
        ((Activity)_context).startActivityForResult(i, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
	}

	/**
	 * Opens another products screen for the category. Unlike the product and category-library
	 * launches, it does not add FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void startProdutcsActivity(AFDBCategory category) 
	{
		String categoryJSON = new Gson().toJson(category.getJSONRepresentation());

		Intent i = new Intent(_context, AFProductsActivity.class);
        i.putExtra("NavigationTitle", "");
		i.putExtra("InitWithItem", categoryJSON);

		((Activity)_context).startActivityForResult(i, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
	}
	
	public void startCategoriesLibraryActivity(AFDBCategory category) 
	{
		String categoryJSON = new Gson().toJson(category.getJSONRepresentation());

		Intent i = new Intent(_context, AFCategoriesLibraryActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("NavigationTitle", "");
		i.putExtra("InitWithItem", categoryJSON);
		((Activity)_context).startActivityForResult(i, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Reacts only to a view tagged "ActionSort" and opens the library category list with a
		// fade-in transition. Any other view passed here must still have a non-null tag, because
		// equals is called on the tag.
		if (v.getTag().equals("ActionSort"))
		{
			AFDBCategory itemTagged = new AFDBCategory();
			itemTagged.setTagSection("AFStoreLibraryTab");
			startCategoriesLibraryActivity(itemTagged);
			 ((Activity) _context).overridePendingTransition(android.R.anim.fade_in, R.anim.avecomics_phone_hold);
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
        // Cover image loading is paused while the list flings and resumed for every other scroll
        // state.
        searchAsyncImageViews(view, scrollState == SCROLL_STATE_FLING);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}

    @Override
    public void onGridItemClick(View view, int position, int columnIndex) {

        // 2 is the number of columns
        Log.e("", "dataProducts" + _dataProducts.size() + "position" + position+ "columnIndex" + columnIndex) ;
        // The index is 2*(position+1)-(2-columnIndex), which is 2*position+columnIndex for a
        // two-column row. For example, row 3, column 1 gives 8-1 = 7.
        AFDBComicLight comicLight = getProductList(2*(position+1)-(2- columnIndex));
        startProductActivity(comicLight);
    }

    /**
     * Launching the search by the user
     * @param keyword : keyword to search as sting
     */
	@Override
	public void onSearch(String keyword)
	{
		// Search acts only in the library section. It opens a new products screen whose criterion
		// is "Search" and whose value is the keyword, and that screen runs the query.
		if(_parentCategory.getTagSection().equals("AFStoreLibraryTab"))
		{
            AFDBCategory itemTagged = new AFDBCategory();
            itemTagged.setTagSection("AFStoreLibraryTab");
			itemTagged.setTagCriterion("Search");
			itemTagged.setTagValue(keyword);
			startProdutcsActivity(itemTagged);
		}
	}

    /**
     * Runs the database query off the UI thread. onPostExecute hands the list back to the
     * enclosing controller's updateData.
     */
    private class LoadCategoriesThread extends AsyncTask<String, Void, List<AFDBComicLight>> {

        private Context _context;
        private AFStoreDataManager _dataManager;

        public LoadCategoriesThread(Context context, AFStoreDataManager dataManager)
        {
            this._context = context;
            this._dataManager = dataManager;
        }

        @Override
        protected List<AFDBComicLight> doInBackground(String... params)
        {
			String paramFieldSection = null;
			String paramFieldCriterion = null;
			String paramFieldValue = null;

			// Any argument count other than 3 leaves all three values null, so the call falls into
			// the library branch and returns every bought comic.
			if (params.length == 3) {
				paramFieldSection = params[0];
				paramFieldCriterion = params[1];
				paramFieldValue = params[2];
			}

            List<AFDBComicLight> dataProducts = new ArrayList<AFDBComicLight>();
            // A missing section is handled as the library
            if(paramFieldSection == null || paramFieldSection.equals("AFStoreLibraryTab"))
            {
                // The library section with both a criterion and a value dispatches on the
                // criterion. An unrecognised criterion leaves the list empty.
                if(paramFieldCriterion != null && paramFieldValue != null)
                {
                    if (paramFieldCriterion.equals("CategorieLastRead"))
                    {
                        // For the LastRead, RecentDownload and RecentPurchase criteria, the value
                        // must be a decimal integer, otherwise Integer.valueOf throws
                        // NumberFormatException.
                        dataProducts.addAll(_dataManager.getLastRead(Integer.valueOf(paramFieldValue)));
                    }
                    else if (paramFieldCriterion.equals("CategorieRecentDownload"))
                    {
                        dataProducts.addAll(_dataManager.getLastDownloads(Integer.valueOf(paramFieldValue),
                                                                          AFAccountManager.getInstance().getUserAccount().getEmail()));
                    }
                    else if (paramFieldCriterion.equals("CategorieRecentPurchase"))
                    {
                        dataProducts.addAll(_dataManager.getAllBoughtComics(Integer.valueOf(paramFieldValue)));
                    }
                    else if (paramFieldCriterion.equals("CategorieTitle"))
                    {
                        // CategorieTitle ignores the value and returns all bought comics.
                        dataProducts.addAll(_dataManager.getAllBoughtComics());
                    }
                    else if (paramFieldCriterion.equals("CategorieArtist"))
                    {
                        dataProducts.addAll(_dataManager.getComicsForArtist(paramFieldValue, "c.title", -1, true));
                    }
                    else if (paramFieldCriterion.equals("CategorieKeyword"))
                    {
                        // The keyword query takes parallel vectors: one keyword, flagged true in
                        // asCat.
                        Vector<String> tmp = new Vector<String>();
                        tmp.add(paramFieldValue);
                        Vector<Boolean> asCat = new Vector<Boolean>();
                        asCat.add(true);
                        dataProducts.addAll(_dataManager.getComicsForKeywords(tmp, asCat, -1, "c.title", true));
                    }
                    else if (paramFieldCriterion.equals("CategoriePublisher"))
                    {
                        dataProducts.addAll(_dataManager.getcomicsForPublisher(paramFieldValue, true));
                    }
                    else if (paramFieldCriterion.equals("CategorieCollection"))
                    {
                        dataProducts.addAll(_dataManager.getComicsForCollection(paramFieldValue, true));
                    }
                    else if (paramFieldCriterion.equals("CategorieArchive"))
                    {
                        dataProducts.addAll(_dataManager.getComicsWithComicsID(AFAccountManager.getInstance().getUserAccount().getArchivedComicsID()));
                    }
                    else if (paramFieldCriterion.equals("Search"))
                    {
                        dataProducts.addAll(_dataManager.getComicsWithWord("c.title", -1, "simpleTitle", paramFieldValue, true));
                    }
                }
                else
                {
                    // The library section with a missing criterion or value returns all bought
                    // comics.
                    dataProducts.addAll(_dataManager.getAllBoughtComics());
                }
            }
            else if(paramFieldSection.equals("AFStoreFeaturedTab"))
            {
                dataProducts.addAll(_dataManager.getNouveaute(null, 20));
            }
            else if(paramFieldSection.equals("AFStoreTop20Tab"))
            {
                dataProducts.addAll(_dataManager.getTopSell(20, true));
            }
            else if(paramFieldSection.equals("AFStoreTab"))
            {
	            // The store section with a missing criterion or value returns an empty list.
	            if(paramFieldCriterion != null && paramFieldValue != null)
	            {
	                            if(paramFieldCriterion.equals("CategorieTitle"))
	                            {
	                                // The store CategorieTitle query ignores the value.
	                                dataProducts.addAll(_dataManager.getAllComics("c.title", null, -1, null, false));
	                            }
	                            else if (paramFieldCriterion.equals("CategorieArtist"))
	                            {
	                                dataProducts.addAll(_dataManager.getComicsForArtist(paramFieldValue, "c.title", -1, false));
	                            }
	                            else if(paramFieldCriterion.equals("CategorieKeyword"))
	                            {
	                                Vector<String> tmp = new Vector<String>();
	                                tmp.add(paramFieldValue);
	                                Vector<Boolean> asCat = new Vector<Boolean>();
	                                asCat.add(true);
	                                dataProducts.addAll(_dataManager.getComicsForKeywords(tmp, asCat, -1, "c.title", false));
	                            }
	                            else if(paramFieldCriterion.equals("CategoriePublisher"))
	                            {
	                                dataProducts.addAll(_dataManager.getcomicsForPublisher(paramFieldValue, false));
	                            }
	                            else if(paramFieldCriterion.equals("CategorieCollection"))
	                            {
	                                dataProducts.addAll(_dataManager.getComicsForCollection(paramFieldValue, false));
	                            }
	                            else if(paramFieldCriterion.equals("CategoriePrice"))
	                            {
	                                dataProducts.addAll(_dataManager.getComicsForPrice(paramFieldValue,"c.title", false));
	                            }
	                            else if(paramFieldCriterion.equals("CategorieComingSoon"))
	                            {
	                                dataProducts.addAll(_dataManager.getComicsForComingSoon(false));
	                            }
	                            else if (paramFieldCriterion.equals("Search"))
	                            {
	                                dataProducts.addAll(_dataManager.getComicsWithWord("c.title", -1, "simpleTitle", paramFieldValue, false));
	                            }
	            }
            }
            
            // Every product returned is retagged as a store ArticleView whose value is its own
            // comic ID. getProductList may later switch the section at click time.
            for (AFDBComicLight product : dataProducts)
            {
                product.setTagSection("AFStoreTab");
                product.setTagCriterion("ArticleView");
                product.setTagValue(product.getComicID());
            }

            return dataProducts;
        }

        @Override
        protected void onPostExecute(List<AFDBComicLight> result)
        {
            updateData(result);
        }
    }

    public void onPause()
    {
    	if(_pubView != null)
    		_pubView.onPause();
    }
    
    public void onResume()
	{
    	if(_pubView != null)
    	{
    		_pubView.onResume();
    	}
    }
    
    /**
     * Scans only the direct children of the list, which are its currently attached rows, and
     * pauses or resumes any cover image found by the imageViewCover ID.
     */
    private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause)
    {
    	int childCount = viewGroup.getChildCount();
    	for (int i = 0; i < childCount; i++)
    	{
    		View childAt = viewGroup.getChildAt(i);
    		AsyncImageView image = (AsyncImageView) childAt.findViewById(R.id.imageViewCover);
    		
    		if (image != null) 
    		{
    			image.setPaused(pause);
			}
    	}
    }

}
