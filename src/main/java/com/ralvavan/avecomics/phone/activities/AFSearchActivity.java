/*
 * Builds a search screen entirely in code: a horizontal row with a stretching text field and a
 * magnifier image button, stacked above a horizontal radio group with "Store" and "Library"
 * choices. The base activity's lifecycle hooks are overridden with empty bodies, so the only
 * behavior here is the view tree returned by buildContentView and the field's key listener.
 */
package com.ralvavan.avecomics.phone.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;

import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class AFSearchActivity extends AFBaseActivity {

	/**
	 * These three widget references are assigned only inside buildContentView and stay null until
	 * the base activity calls it.
	 */
	private EditText _searchEditText;
	private ImageView _validSearchImageView;
	private RadioGroup _typeSearch; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void refresh() {}

	@Override
	protected void notifyApplicationReady() {}

	@Override
	protected View buildContentView() {
		// Vertical root: the search row is added first and the radio group goes below it.
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout searchLayout = new LinearLayout(this);
		searchLayout.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		_searchEditText = new EditText(this);
		_searchEditText.setTextSize(16f);
		// The left inset is converted from 10 dip, so it scales with screen density while the
		// other sides stay at zero.
		_searchEditText.setPadding(Pixels.convertDipsToPixels(10), 0, 0, 0);
		_searchEditText.setTextColor(Color.BLACK);
		_searchEditText.setGravity(Gravity.CENTER_VERTICAL);
		_searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		_searchEditText.setBackgroundResource(R.drawable.avecomics_phone_search_field_rounded);
		_searchEditText.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Swallows the Enter key press
				boolean keyHandled = false;
				// Only the key-down of Enter returns true and is consumed; the matching key-up and
				// every other key return false and fall through to the EditText's default
				// handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					keyHandled = true;
				}
				return keyHandled;
			}
		});
		LinearLayout.LayoutParams paramsSearchEditText = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// With weight 1 and the image view at WRAP_CONTENT, the field takes all horizontal space
		// the button leaves free.
		paramsSearchEditText.weight = 1;
		_searchEditText.setLayoutParams(paramsSearchEditText);
		
		_validSearchImageView = new ImageView(this);
		_validSearchImageView.setImageResource(R.drawable.avecomics_phone_icon_loupe);
		_validSearchImageView.setBackgroundResource(R.drawable.avecomics_phone_search_button_rounded);
		int padding = Pixels.convertDipsToPixels(3);
		_validSearchImageView.setPadding(padding, padding, padding, padding);
		_validSearchImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		_validSearchImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		searchLayout.addView(_searchEditText);
		searchLayout.addView(_validSearchImageView);
		
		_typeSearch = new RadioGroup(this);
		// TableRow.LayoutParams extends LinearLayout.LayoutParams, so the weight of 1 is honored
		// by the vertical parent, letting the group take leftover height.
		_typeSearch.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		_typeSearch.setOrientation(LinearLayout.HORIZONTAL);
		
		RadioButton button1 = new RadioButton(this);
		button1.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button1.setText("Library");
		View view = new View(this);
		// A plain spacer 10 raw pixels wide, not dips, placed between the two buttons.
		view.setLayoutParams(new LinearLayout.LayoutParams(10, LayoutParams.FILL_PARENT));
		RadioButton button2 = new RadioButton(this);
		button2.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button2.setText("Store");
		// Children are added as Store, spacer, Library, so "Store" sits leftmost even though it is
		// created second; no button is checked initially.
		_typeSearch.addView(button2);
		_typeSearch.addView(view);
		_typeSearch.addView(button1);
		
		contentLayout.addView(searchLayout);
		contentLayout.addView(_typeSearch);
		
		return contentLayout;
	}

	@Override
	protected void bindAllResources() {}

	@Override
	protected void unbindAllResources() {}

	@Override
	protected void freeMemory() {}

	@Override
	protected void updateUI(AFItemTagged itemTagged) {}
}
