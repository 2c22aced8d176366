/*
 * Shows a list of store categories and swaps its content with a two-stage sideways slide.
 * initializeWithData stores the incoming categories in a pending list and starts an outgoing slide
 * whose listener is this layout. When that slide ends, onAnimationEnd copies the pending list into
 * the list the adapter was built on, notifies the adapter and starts the matching incoming slide.
 * The incoming slides carry no listener, so onAnimationEnd runs only after an outgoing slide. Row
 * taps go to the controller fragment.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.AFGenSeparatorAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoreCategoriesLayout extends LinearLayout implements Animation.AnimationListener {

	private ListView									_categoriesListView;
	private StoreCategoriesFragment						_controller;

	/**
	 * The list handed to the adapter in buildUI; after that it is only cleared and refilled in
	 * place, in onAnimationEnd, so the adapter keeps seeing the same object.
	 */
	private List<AFDBCategory>							_dataCategories;
	/**
	 * Categories waiting to be shown; filled by initializeWithData and read once the outgoing
	 * slide ends.
	 */
	private List<AFDBCategory>							_nextCategories;
	private AFGenAdapter<AFDBCategory> _adapterCategories;

	/**
	 * Direction from the last initializeWithData call; onAnimationEnd reads it to pick the
	 * incoming slide that matches the outgoing one.
	 */
	private boolean										_animToLeft;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param controller
	 */
	public StoreCategoriesLayout(Context context, StoreCategoriesFragment controller) {

		super(context);
		_controller = controller;
		_adapterCategories = null;
		_animToLeft = false;
		buildUI();
	}

	/**
	 * Build the UI
	 */
	public void buildUI() {
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.tablet_store_categories_background);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		_categoriesListView = new ListView(getContext());
		_categoriesListView.setDrawingCacheBackgroundColor(0x00000000);
		// A transparent cache colour hint lets the layout's background drawable show through the
		// list while it scrolls.
		_categoriesListView.setCacheColorHint(0x00000000);
		_categoriesListView.setSelector(android.R.color.transparent);
		_categoriesListView.setDividerHeight(0);
		// The controller must implement OnItemClickListener; row taps are handled there, not here.
		_categoriesListView.setOnItemClickListener(_controller);
		LinearLayout.LayoutParams paramsCategoriesList = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		_categoriesListView.setLayoutParams(paramsCategoriesList);
		_categoriesListView.setPadding(0, 0, 0, 1);

		// Initialize adapter
		_dataCategories = new ArrayList<AFDBCategory>();
		_nextCategories = new ArrayList<AFDBCategory>();
		_adapterCategories = new AFGenSeparatorAdapter<AFDBCategory>(getContext(), _dataCategories, StoreCategoryListItem.class);
		_categoriesListView.setAdapter(_adapterCategories);
		addView(_categoriesListView);
	}

	/**
	 * Refresh the categories list
	 */
	public void refresh() {
		// Redraws rows from the current list only; the pending categories and any running slide
		// are not touched.
		_adapterCategories.notifyDataSetChanged();
	}

	/**
	 * Initialize the data
	 * 
	 * @param nextCategories
	 * @param animToLeft
	 */
	public void initializeWithData(List<AFDBCategory> nextCategories, boolean animToLeft) {

		// The caller's entries are copied into the pending list, so later changes to the caller's
		// list do not reach the rows.
		_nextCategories.clear();
		_nextCategories.addAll(nextCategories);
		_animToLeft = animToLeft;
		if (!_animToLeft) {
			startBeginOutTranslateAnimation();
		} else {
			startBeginInTranslateAnimation();
		}
	}

	/**
	 * Outgoing slide to the right. With getX() 0 and a width of 400, the list moves from offset 0
	 * to 400 in 375 ms. Fill-after holds it there, off to the side, while the data is swapped.
	 */
	public void startBeginOutTranslateAnimation() {
		TranslateAnimation beginOutTranslateAnimation = new TranslateAnimation(
				_categoriesListView.getX(),
				_categoriesListView.getX() + _categoriesListView.getWidth(),
				_categoriesListView.getY(),
				_categoriesListView.getY());
		beginOutTranslateAnimation.setDuration(375);
		beginOutTranslateAnimation.setFillAfter(true);
		beginOutTranslateAnimation.setAnimationListener(this);
		_categoriesListView.startAnimation(beginOutTranslateAnimation);
	}

	/**
	 * Incoming slide after a rightward exit. With the same numbers it starts at -400 and ends at
	 * 0, so the new categories enter from the left. No listener is set, so its end triggers no
	 * second swap.
	 */
	public void startEndInTranslateAnimation() {
		TranslateAnimation endInTranslateAnimation = new TranslateAnimation(
				_categoriesListView.getX() - _categoriesListView.getWidth(),
				_categoriesListView.getX(),
				_categoriesListView.getY(),
				_categoriesListView.getY());
		endInTranslateAnimation.setDuration(375);
		endInTranslateAnimation.setFillAfter(true);
		_categoriesListView.startAnimation(endInTranslateAnimation);
	}

	/**
	 * Outgoing slide to the left, used when animToLeft is true: from 0 to -400 for a list at x 0
	 * and 400 wide.
	 */
	public void startBeginInTranslateAnimation() {
		TranslateAnimation beginInTranslateAnimation = new TranslateAnimation(
				_categoriesListView.getX(), 
				-(_categoriesListView.getX() + _categoriesListView.getWidth()),
				_categoriesListView.getY(),
				_categoriesListView.getY());
		beginInTranslateAnimation.setDuration(375);
		beginInTranslateAnimation.setFillAfter(true);
		beginInTranslateAnimation.setAnimationListener(this);
		_categoriesListView.startAnimation(beginInTranslateAnimation);
	}

	/**
	 * Incoming slide after a leftward exit: it starts at +400 and ends at 0, so the new rows enter
	 * from the right.
	 */
	public void startEndOutTranslateAnimation() {
		TranslateAnimation endOutTranslateAnimation = new TranslateAnimation(
				_categoriesListView.getX() + _categoriesListView.getWidth(),
				_categoriesListView.getX(),
				_categoriesListView.getY(),
				_categoriesListView.getY());
		endOutTranslateAnimation.setDuration(375);
		endOutTranslateAnimation.setFillAfter(true);
		_categoriesListView.startAnimation(endOutTranslateAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reached only through the outgoing slides. The rows are replaced while the list sits off
		// to the side, then the incoming slide brings it back.
		_dataCategories.clear();
		_dataCategories.addAll(_nextCategories);
		_adapterCategories.notifyDataSetChanged();
		if (!_animToLeft) {
			startEndInTranslateAnimation();
		} else {
			startEndOutTranslateAnimation();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
