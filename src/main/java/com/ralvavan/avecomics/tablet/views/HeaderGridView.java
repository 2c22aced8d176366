/*
 * Builds a horizontal header bar: a star icon, a title set from a string resource, and a
 * right-aligned image button that starts hidden. setActivedShowHeader reveals that button and
 * picks its icon. bindAllResources and unbindAllResources set and drop the bar's background
 * drawable, and they can be called in turn to take it off and put it back.
 */
package com.ralvavan.avecomics.tablet.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class HeaderGridView extends LinearLayout{

	private TextView _titleTextView;
		
	private ImageView _buttonHideShowHeader;
	
	public HeaderGridView(Context context) {
		super(context);
		buildUI();
	}
	
	public void buildUI() {
		setOrientation(HORIZONTAL);		
		setBackgroundResource(R.drawable.tablet_top_barre);	
		
		//Star
		ImageView imageViewStar = new ImageView(getContext());
		imageViewStar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		imageViewStar.setImageResource(R.drawable.tablet_star);
		imageViewStar.setScaleType(ScaleType.CENTER);
		
		//Title
		_titleTextView = new TextView(getContext());
		_titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		_titleTextView.setTextColor(0xffffffff);
		_titleTextView.setTextSize(20);
		_titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		int paddingLeft = Pixels.convertDipsToPixels(8);
		_titleTextView.setPadding(paddingLeft, 0, 0, 0);
		
		//Panel Right
		LinearLayout rightLayout = new LinearLayout(getContext());
		// Filling the remaining width with right gravity pushes the button to the bar's right
		// edge.
		LayoutParams paramsRightLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rightLayout.setLayoutParams(paramsRightLayout);
		rightLayout.setGravity(Gravity.RIGHT);
		

		_buttonHideShowHeader = new ImageView(getContext());
		_buttonHideShowHeader.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		_buttonHideShowHeader.setImageResource(R.drawable.tablet_header_hide);
		_buttonHideShowHeader.setScaleType(ScaleType.CENTER_INSIDE);	
		// Tags the button with an action string that code holding the view can read back with
		// getTag; no click listener is set on it here.
		_buttonHideShowHeader.setTag("ActionShowHideCategories");
		// Stays hidden until setActivedShowHeader is first called.
		_buttonHideShowHeader.setVisibility(View.GONE);
		
		rightLayout.addView(_buttonHideShowHeader);
		
		
		//Add all resources
		addView(imageViewStar);
		addView(_titleTextView);
		addView(rightLayout);
	}		
		
	public void bindAllResources() {
		setBackgroundResource(R.drawable.tablet_top_barre);
	}
	
	/**
	 * Drops the background drawable; bindAllResources sets the same drawable again.
	 */
	public void unbindAllResources() {
		setBackgroundDrawable(null);
	}
	
	public void setText(int textResId) {
		_titleTextView.setText(textResId);
	}

	/**
	 * Affiche le button Show/Hide du header
	 * @param isActived 
	 * 					true -> Show
	 * 					false -> Hide
	 */
	public void setActivedShowHeader(boolean isActived) {
		// Both argument values make the button visible. The flag only picks the icon, true giving
		// the show icon and false the hide icon, and nothing in this class hides the button again.
		_buttonHideShowHeader.setVisibility(View.VISIBLE);
		if (isActived)
			_buttonHideShowHeader.setImageResource(R.drawable.tablet_header_show);
		else
			_buttonHideShowHeader.setImageResource(R.drawable.tablet_header_hide);
	}
}
