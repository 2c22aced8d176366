/*
 * Shows the featured comics tab as a toggle header above a FeaturedLayout grid filled from the
 * store database. onCreateView builds the views and at once requests products tagged
 * AFStoreFeaturedTab through sendDBRequest. sendDBRequest clears the old data and starts a
 * LoadProductsThread with this fragment as listener. updateData adds each batch both to the
 * fragment's own list and to the layout, then swaps the waiting view for the grid. Grid clicks
 * come back here through onItemClick, which looks the comic up by position and opens its product
 * screen.
 */
package com.ralvavan.avecomics.tablet.fragments.featured;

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
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.fragments.ContentFragment;
import com.ralvavan.avecomics.tablet.views.HeaderGridView;
import com.ralvavan.glLibrary.R;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends ContentFragment implements
		AdapterView.OnItemClickListener, LoadProductsThread.OnLoadProducts {

	/**
	 * Comics in load order, without the null filler cells the layout adds, so grid positions past
	 * its end map to nothing.
	 */
	private List<AFDBComicLight> _dataProducts;
	private AFStoreDataManager _dataManager;
	private HeaderGridView _featuredHeaderTitle;

	private FeaturedLayout _featuredLayout;
	private LinearLayout _rootLayout;

	private LoadProductsThread _loadProductsThread;
	
	private boolean _isDataReady;

	/**
	 * Last request sent, replayed by refresh; null until onCreateView issues the first request.
	 */
	private AFItemTagged _lastCategory;

	public FeaturedFragment() {
	}

	public String getName() {
		return "featureContentFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		_dataProducts = new ArrayList<AFDBComicLight>();
		_dataManager = AFAppUtils.getStoreDataManager(getActivity());
		_isDataReady = false;

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_rootLayout = new LinearLayout(getActivity());
		_rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		_rootLayout.setOrientation(LinearLayout.VERTICAL);
		_rootLayout.setPadding(20, 10, 20, 0);

		// root featured
		_featuredLayout = new FeaturedLayout(getActivity(), this);
		_featuredLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// header featured title
		_featuredHeaderTitle = new HeaderGridView(getActivity());
		_featuredHeaderTitle
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		_featuredHeaderTitle.setText(R.string.tablet_featured);
		_featuredHeaderTitle.setActivedShowHeader(false);
		// Each tap asks the activity to show or hide its header fragment and shows the returned
		// flag as the title's active state.
		_featuredHeaderTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_featuredHeaderTitle
						.setActivedShowHeader(displayHideActivityHeader());
			}
		});

		_rootLayout.addView(_featuredHeaderTitle);
		_rootLayout.addView(_featuredLayout);

		// This request must come after _featuredLayout is created, because sendDBRequest clears it
		// through initializeData; each newly created view starts a fresh load.
		AFDBCategory itemTagged = new AFDBCategory();
		itemTagged.setTagSection("AFStoreFeaturedTab");
		sendDBRequest(itemTagged);

		return _rootLayout;
	}

	@Override
	public void bindAllResources() {
		_featuredLayout.bindAllResources();
		_featuredHeaderTitle.bindAllResources();
	}

	@Override
	public void unbindAllResources() {
		_featuredLayout.unbindAllResources();
		_featuredHeaderTitle.unbindAllResources();
	}

	public void updateUI(AFItemTagged item) {
	}

	@Override
	public void refresh() {

		// Before the first request there is nothing to replay, so refresh does nothing.
		if (_lastCategory != null) {
			sendDBRequest(_lastCategory);
		}

	}

	public void sendDBRequest(AFItemTagged category) {

		_lastCategory = category;

		initializeData();

		// Only the latest thread is kept; the previous one is cancelled before its reference is
		// replaced.
		if (_loadProductsThread != null) {
			_loadProductsThread.cancel(false);
		}

		_loadProductsThread = new LoadProductsThread(getActivity()
				.getApplicationContext(), _dataManager,this);

		// The category's section, criterion and value go in as the three string parameters, in
		// that order.
		_loadProductsThread.execute(new String[] { category.getTagSection(),
				category.getTagCriterion(), category.getTagValue() });
	}

	public void initializeData() {
		_dataProducts.clear();
		_featuredLayout.initializeData();
	}

	/**
	 * Appends rather than replaces, so several batches after one initializeData add up; the layout
	 * gets the same batch and pads its own copy.
	 */
	public void updateData(List<AFDBComicLight> nextArticles) {
		_dataProducts.addAll(nextArticles);
		_featuredLayout.updateData(nextArticles);

		_isDataReady = true;
		_featuredLayout.disableWaiting();

	}

	/**
	 * Returns the comic at a grid position, or null when the position lies outside the loaded
	 * list, as the layout's filler cells do. Example: 5 comics in 3 columns fill 6 cells, and
	 * position 5 returns null. The returned comic's tag section is rewritten to the library when
	 * the logged-in user owns it, and to the store otherwise.
	 */
	public AFDBComicLight getProductList(int index) {
		AFDBComicLight comicLight = null;

		if (index >= 0 && index < _dataProducts.size()) {
			comicLight = _dataProducts.get(index);
			if (AFAccountManager.isLogged()
					&& AFAccountManager.getInstance().getUserAccount()
							.isComicPurchased(comicLight.getComicID())) {
				comicLight.setTagSection("AFStoreLibraryTab");
			} else {
				comicLight.setTagSection("AFStoreTab");
			}
		}

		return comicLight;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Log.e("FeaturedFragment", "onItemClick : " + arg2);

		AFDBComicLight comicLight = getProductList(arg2);

		// Filler cells and out-of-range positions give null and are ignored.
		if (comicLight != null) {
			startProductActivity(comicLight);
		}

	}

	/**
	 * Depends on the hosting activity being an AveComicsTabletActivity.
	 */
	public boolean displayHideActivityHeader() {
		return ((AveComicsTabletActivity) getActivity()).displayHideHeaderFragment();
	}
}
