/*
 * Side panel that shows store or library categories and lets the user drill from a top level into
 * sub-lists. Each request passes a section, criterion and value to a LoadCategoriesThread. The
 * thread reports results through updateData, which refreshes the list and plays a slide animation.
 * _lastCategory holds the currently shown request; the back bar's button and refresh both return
 * to the top level.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.BaseActivity;
import com.ralvavan.avecomics.tablet.LoadCategoriesThread;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.fragments.SideFragment;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.ArrayList;
import java.util.List;

public class StoreCategoriesFragment extends SideFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, LoadCategoriesThread.OnLoadCategories {

	private LinearLayout _rootLayout;
	
	private StoreCategoriesBarLayout _barLayout;

	private List<AFDBCategory> _dataCategories;
	private AFStoreDataManager _dataManager;

	private StoreCategoriesLayout _categoriesLayout;

	private LoadCategoriesThread _loadCategoriesThread;
	
	private boolean _isDataReady;
	private boolean _isUserLibrary = false;
	
	private boolean _animToLeft = false;

	private AFItemTagged _lastCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps its own copy of the loaded rows so getCategoryList can map a click position to an
		// entry.
		_dataCategories = new ArrayList<AFDBCategory>();
		
		_dataManager = AFAppUtils.getStoreDataManager(getActivity());
		
		_isDataReady = false;
		
		// buildUI must run first, because initializationListView calls
		// _barLayout.disableBackButton().
		buildUI();
		initializationListView();
	}
	
	public void buildUI() {
		_rootLayout = new LinearLayout(getActivity());
		// The panel has a fixed width of 275 dp converted to pixels, and fills its parent's
		// height.
		_rootLayout.setLayoutParams(
				new LinearLayout.LayoutParams(
						Pixels.convertDipsToPixels(275), 
					   LinearLayout.LayoutParams.MATCH_PARENT));
		_rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		_categoriesLayout = new StoreCategoriesLayout(getActivity(), this);
		_categoriesLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		_barLayout = new StoreCategoriesBarLayout(getActivity(), this);
		_barLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		_rootLayout.addView(_barLayout);
		_rootLayout.addView(_categoriesLayout);
	}

	@Override
	public void bindAllResources() {}

	@Override
	public void unbindAllResources() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is built once in onCreate, and this same root is returned on every call.
		return _rootLayout;
	}

	public void initializationListView() {
		_barLayout.disableBackButton();
		
		AFDBCategory itemTagged = new AFDBCategory();
		
		// _isUserLibrary is read only here, so setUserLibrary must be called before onCreate or be
		// followed by refresh() to take effect.
		if(_isUserLibrary)
			itemTagged.setTagSection("AFStoreLibraryTab");
		else
			itemTagged.setTagSection("AFStoreTab");
		
		// A top-level request has only a section, no criterion and no value.
		_lastCategory = itemTagged;
		
		sendDBRequest(itemTagged);
	}
	
	@Override
	public void updateUI(AFItemTagged item) {
		// A drill-down needs an item with a section and a criterion but a null value, that differs
		// from the current request by equals. For example, the store Artist entry passes; Title
		// ("All") and Coming Soon ("") do not.
		if (item != null && item.getTagSection() != null && item.getTagCriterion() != null && item.getTagValue() == null && item.equals(_lastCategory) == false) {

			_lastCategory = item;
			
	    	_barLayout.enableBackButton();
			
			sendDBRequest(item);
		}
	}

	@Override
	public void refresh() {
		initializationListView();
	}
	
	public void sendDBRequest(AFItemTagged category) {
		
		// A null criterion marks a top-level load, so the slide direction depends only on whether
		// a criterion is present.
		if(category.getTagCriterion() == null)
			_animToLeft = false;
		else
			_animToLeft = true;
		
		// A new thread is created for every request, using the application context.
		_loadCategoriesThread = new LoadCategoriesThread(getActivity().getApplicationContext(), _dataManager, this);
		
		_loadCategoriesThread.execute(category.getTagSection(), category.getTagCriterion(), category.getTagValue());
	}

	@Override
	public void updateData(List<AFDBCategory> nextCategories) {

		_dataCategories.clear();
		_dataCategories.addAll(nextCategories);
		
		// The layout receives the new list and the direction chosen in sendDBRequest for this
		// load.
		_categoriesLayout.initializeWithData(nextCategories, _animToLeft);
		
		_isDataReady = true;
	}

	public void setUserLibrary(boolean data) {
		_isUserLibrary = data;
	}

	public void displayHideActivityHeader() {
		((AveComicsTabletActivity) getActivity()).displayHideHeaderFragment();
	}
	
	public AFDBCategory getCategoryList(int position){
		AFDBCategory result = null;
		// Returns null for any position outside 0 to size minus one, including every position when
		// the list is empty.
		if(!(position < 0) && !(position >= _dataCategories.size()) ){
			result = _dataCategories.get(position);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AFDBCategory dbCategory = getCategoryList(position);
		if(dbCategory != null) {
			((BaseActivity) getActivity()).updateUI(dbCategory);
		}
	}

	@Override
	public void onClick(View view) {

		// Any click routed here, in practice the back button, reloads the top level of the current
		// section.
		initializationListView();
		
		_barLayout.disableBackButton();
	}
	
	@Override
	public String getName() {
		return "libSideFragment";
	}
}
