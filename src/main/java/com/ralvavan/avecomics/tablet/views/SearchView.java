/*
 * Builds a search bar: a rounded text field with a magnifier button, followed by a close button,
 * and reports user actions to one OnSearchListener. Pressing Enter in the field or tapping the
 * magnifier reads and clears the field through getContentSearch, then passes the text to onSearch.
 * Tapping the close button calls onCloseSearch. With no listener set, both actions are ignored,
 * though a search still clears the field.
 */
package com.ralvavan.avecomics.tablet.views;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.ButtonUtils;

public class SearchView extends LinearLayout {
	
	private OnSearchListener _onSearchListener;

	/**
	 * Callback registered with setOnSearchListener; its methods are invoked from this view's click
	 * and key handlers.
	 */
	public interface OnSearchListener {
		
		void onSearch(String keyword);
		
		void onCloseSearch();
	}
		
	private ImageView _validSearchImageView;
	
	private EditText _searchEditText;
	
	public SearchView(Context context) {
		super(context);
		buildUI();
	}
	
	protected void buildUI() {
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.drawable.tablet_store_category_cell_normal);
		int paddingLR = Pixels.convertDipsToPixels(24);
		int paddingTB = Pixels.convertDipsToPixels(12);
		setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		
		//Top Layout
		LinearLayout topLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams paramsTopLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// This margin keeps the close button apart from the search group added before it.
		paramsTopLayout.leftMargin = Pixels.convertDipsToPixels(18);
		topLayout.setLayoutParams(paramsTopLayout);
		topLayout.setGravity(Gravity.CENTER);
			
			//Button Close
			ImageView closeButton = new ImageView(getContext());
			closeButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			closeButton.setImageResource(R.drawable.tablet_search_button_close);
			closeButton.setScaleType(ScaleType.CENTER);
			closeButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					performOnCloseSearch();
				}
			});
			topLayout.addView(closeButton);
		
		
		//Bottom Layout
		LinearLayout bottomLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams paramsBottomLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		paramsBottomLayout.weight = 0.5f;
		bottomLayout.setLayoutParams(paramsBottomLayout);
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			//EditText Search
			_searchEditText = new EditText(getContext());
			_searchEditText.setTextSize(16f);
			_searchEditText.setPadding(Pixels.convertDipsToPixels(10), 0, 0, 0);
			_searchEditText.setTextColor(Color.BLACK);
			_searchEditText.setGravity(Gravity.CENTER_VERTICAL);
			_searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
			_searchEditText.setBackgroundResource(R.drawable.tablet_search_field_rounded);
			_searchEditText.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-down of Enter starts a search and is consumed. The matching
					// key-up and every other key return false, so the field handles them as usual.
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
						performOnSearch(getContentSearch());
						return true;
					}
					return false;
				}
			});
			LinearLayout.LayoutParams paramsSearchEditText = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// With FILL_PARENT and weight 1 beside a wrap-content button, the field takes the row
			// width left over after the magnifier.
			paramsSearchEditText.weight = 1;
			_searchEditText.setLayoutParams(paramsSearchEditText);
			
			//Button search
			_validSearchImageView = new ImageView(getContext());
			_validSearchImageView.setImageResource(R.drawable.tablet_search_icon_loupe);
			_validSearchImageView.setBackgroundResource(R.drawable.tablet_search_button_rounded);
			_validSearchImageView.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			int padding = Pixels.convertDipsToPixels(3);
			_validSearchImageView.setPadding(padding, padding, padding, padding);
			_validSearchImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			_validSearchImageView.setOnClickListener(new Button.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					performOnSearch(getContentSearch());					
				}
			});

			bottomLayout.addView(_searchEditText);
			bottomLayout.addView(_validSearchImageView);	
			
		// The search group is added before the close group, so the close button ends up at the
		// bar's right end.
		addView(bottomLayout);
		
		//Add Top Layout
		addView(topLayout);

	}
	
	/**
	 * Clears the field as a side effect, so a second call in a row returns an empty string. Both
	 * search triggers rely on this to empty the field after each search.
	 */
	public String getContentSearch() {
		String contentSearch = _searchEditText.getText().toString();		
		_searchEditText.setText("");
		return contentSearch;
	}
	
	/**
	 * Does nothing when no listener is set, and the keyword passes through unchecked, so it may be
	 * empty.
	 */
	public void performOnSearch(String keyword) {
		if(_onSearchListener!=null)
			_onSearchListener.onSearch(keyword);			
	}
	
	public void performOnCloseSearch() {
		if(_onSearchListener!=null)
			_onSearchListener.onCloseSearch();			
	}
	
	public OnSearchListener getOnSearchListener() {
		return _onSearchListener;
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		_onSearchListener = onSearchListener;
	}
}
