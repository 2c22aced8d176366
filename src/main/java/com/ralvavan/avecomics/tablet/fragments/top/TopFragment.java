/*
 * Shows the top-20 tab as a title header above a TopLayout grid, filled by a LoadProductsThread
 * query for the "AFStoreTop20Tab" section. Each request cancels any pending load, clears both the
 * fragment's list and the layout's list, then starts a new loader, which reports back through
 * updateData. That callback appends the same articles to both lists and swaps the waiting view for
 * the grid. Clicks map grid positions back to _dataProducts, whose indices match the layout's
 * because both receive the same articles in the same order; null fillers the layout appends lie
 * past the end of _dataProducts and so resolve to no product.
 */
package com.ralvavan.avecomics.tablet.fragments.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.LoadProductsThread;
import com.ralvavan.avecomics.tablet.fragments.ContentFragment;
import com.ralvavan.avecomics.tablet.views.HeaderGridView;
import com.ralvavan.glLibrary.R;

import java.util.ArrayList;
import java.util.List;

public class TopFragment extends ContentFragment implements AdapterView.OnItemClickListener, LoadProductsThread.OnLoadProducts
{
    private AFStoreDataManager _dataManager;
    private TopLayout _featuredLayout;
    private HeaderGridView _featuredHeaderTitle;
    private LinearLayout _rootLayout;

    /**
     * Data
     */
    private List<AFDBComicLight> _dataProducts;
    /**
     * The current loader is kept so a later request can cancel it before starting another.
     */
    private LoadProductsThread _loadProductsThread;


    /**
     * Becomes true once updateData has delivered results.
     */
    private boolean _isDataReady;

    @Override
    public String getName()
    {
        return "featureContentFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Initialization
        _dataProducts = new ArrayList<AFDBComicLight>();
        // The data manager is obtained here, before onCreateView issues the first request that
        // needs it.
        _dataManager = AFAppUtils.getStoreDataManager(getActivity());

        _isDataReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _rootLayout = new LinearLayout(getActivity());
        _rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        _rootLayout.setPadding(20, 10, 20, 0);

        // The layout receives this fragment, which it uses as the grid's click listener.
        _featuredLayout = new TopLayout(getActivity(), this);
        _featuredLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        _featuredHeaderTitle = new HeaderGridView(getActivity());
        _featuredHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _featuredHeaderTitle.setText(R.string.tablet_top_20);

        _rootLayout.addView(_featuredHeaderTitle);
        _rootLayout.addView(_featuredLayout);
        
        // The first load is sent only after _featuredLayout exists, because initializeData clears
        // that layout's list too.
        AFDBCategory itemTagged = new AFDBCategory();
        itemTagged.setTagSection("AFStoreTop20Tab");
        sendDBRequest(itemTagged);
        
        return _rootLayout;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void bindAllResources()
    {
    }

    @Override
    public void unbindAllResources()
    {
    }

    @Override
    public void refresh()
    {
        AFDBCategory itemTagged = new AFDBCategory();
        itemTagged.setTagSection("AFStoreTop20Tab");
        sendDBRequest(itemTagged);
        
    }
    
    @Override
    public void updateUI(AFItemTagged tagged)
    {
    }
    
    public void sendDBRequest(AFItemTagged tag)
    {
        // Any earlier loader is cancelled before the lists are cleared and a new loader replaces
        // it.
        if (_loadProductsThread != null)
            _loadProductsThread.cancel(false);
        initializeData();
        // getActivity() must be non-null here, so requests are only valid while the fragment is
        // attached.
        _loadProductsThread = new LoadProductsThread(this.getActivity().getApplicationContext(), _dataManager, TopFragment.this);
        // The loader receives section, criterion and value in that order; only the section is set
        // on the categories built in this class.
        _loadProductsThread.execute(new String[] {tag.getTagSection(), tag.getTagCriterion(), tag.getTagValue()});
    }
    
    public void initializeData()
    {
        _dataProducts.clear();
        // Clearing both lists together keeps their indices aligned for getProductList.
        _featuredLayout.initializeData();
    }
    
    @Override
    public void updateData(List<AFDBComicLight> articles)
    {
        // Results are appended, not replaced, so each load relies on sendDBRequest having cleared
        // both lists first.
        _dataProducts.addAll(articles);
        _featuredLayout.updateData(articles);
        _isDataReady = true;
        // The grid replaces the waiting view only when data arrives; repeated calls do nothing
        // once it is showing.
        _featuredLayout.disableWaiting();
    }
    
    public AFDBComicLight getProductList(int realPosition)
    {
        AFDBComicLight product = null;
        
        // Positions outside the real products return null; with 20 products, a filler cell at
        // position 20 or 21 yields no product.
        if (realPosition >= 0 && realPosition < _dataProducts.size())
        {
                product = _dataProducts.get(realPosition);
                // The tag section is set on the list's own object at each lookup: a comic the
                // logged-in user has purchased opens from the library tab, any other from the
                // store tab.
                if (AFAccountManager.isLogged()
                        && AFAccountManager.getInstance().getUserAccount().isComicPurchased(product.getComicID()))
                {
                    product.setTagSection("AFStoreLibraryTab");
                }
                else
                {
                    product.setTagSection("AFStoreTab");
                }
        }
        return product;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Log.e("FeaturedFragment", "onItemClick : " + position);
        // Filler cells give null, so clicking them starts nothing.
        AFDBComicLight product = getProductList(position);
        if (product != null)
            startProductActivity(product);
    }
}
