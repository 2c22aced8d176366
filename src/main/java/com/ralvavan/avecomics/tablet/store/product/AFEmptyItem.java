/*
 * Shows one bold message, centered inside a rounded gradient box, with 30dp of space above it and
 * 10dp below. The text starts as the tablet_no_result string, and setMessage replaces it.
 */
package com.ralvavan.avecomics.tablet.store.product;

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

		// The UI is built in the constructor, so _messageTextView exists before anyone can call
		// setMessage.
		buildUI();
	}
	
	/**
	 * Each call adds another message box and points _messageTextView at the newest one.
	 */
	public void buildUI() {
		
		// Définition de l'espace d'affichage (Padding)
		setPadding(0, Pixels.convertDipsToPixels(30), 0, 
				Pixels.convertDipsToPixels(10));
		
		// Layout container du message
		LinearLayout msgBackgroundLayout = new LinearLayout(getContext());
		int padding = Pixels.convertDipsToPixels(16);
		msgBackgroundLayout.setPadding(padding, padding, padding, padding);
		msgBackgroundLayout.setGravity(Gravity.CENTER);
		msgBackgroundLayout.setBackgroundResource(R.drawable.tablet_rounded_gradient);
		msgBackgroundLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// TextView du message
		_messageTextView = new TextView(getContext());
		// The size is in scaled pixels, the TextView default unit.
		_messageTextView.setTextSize(14);
		_messageTextView.setTypeface(Typeface.create(_messageTextView.getTypeface(), Typeface.BOLD));
		_messageTextView.setTextColor(getResources().getColor(R.color.avecomics_color));
		LayoutParams paramsTextViewTitle = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_messageTextView.setLayoutParams(paramsTextViewTitle);
		_messageTextView.setText(R.string.tablet_no_result);
		msgBackgroundLayout.addView(_messageTextView);
		addView(msgBackgroundLayout);
	}
	
	public void setMessage(String msg) {
		_messageTextView.setText(msg);
	}
}
