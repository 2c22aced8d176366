/*
 * Row view that shows one centred bold message in a rounded gradient box, with the no-result
 * string resource as the default text and setMessage to replace it after construction.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class AFEmptyItem extends LinearLayout {

	private TextView _messageTextView;
	
	public AFEmptyItem(Context context) {
		super(context);
		
		buildUI();
	}

	/***
	 * Build the item view
	 */
	public void buildUI() {
		// set the main padding
		setPadding(0, Pixels.convertDipsToPixels(30), 0, Pixels.convertDipsToPixels(10));
		
		// background layout
		LinearLayout msgBackgroundLayout = new LinearLayout(getContext());
		// A 16dp inner padding on all four sides keeps the message away from the edge of the
		// gradient box.
		int padding = Pixels.convertDipsToPixels(16);
		msgBackgroundLayout.setPadding(padding, padding, padding, padding);
		msgBackgroundLayout.setGravity(Gravity.CENTER);
		msgBackgroundLayout.setBackgroundResource(R.drawable.avecomics_phone_rounded_gradient);
		msgBackgroundLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_messageTextView = new TextView(getContext());
		_messageTextView.setTextSize(14);
		_messageTextView.setGravity(Gravity.CENTER);
		// The bold face is derived from the view's current typeface, so the family is kept and
		// only the style changes.
		_messageTextView.setTypeface(Typeface.create(_messageTextView.getTypeface(), Typeface.BOLD));
		_messageTextView.setTextColor(getResources().getColor(R.color.avecomics_color));
		LayoutParams paramsTextViewTitle = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		_messageTextView.setLayoutParams(paramsTextViewTitle);
		// This default stays until setMessage is called.
		_messageTextView.setText(R.string.avecomics_phone_no_result);
		
		msgBackgroundLayout.addView(_messageTextView);

		addView(msgBackgroundLayout);
	}
	
	/***
	 * Set the text message to show in the item
	 */
	public void setMessage(String msg) {
		// The box wraps its height, so a longer message makes the row taller.
		_messageTextView.setText(msg);
	}
}
