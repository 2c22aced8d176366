/*
 * Holds two ad images and fades between them, tracking the URL of the visible one. Callers load
 * the hidden child with setNextUrl, then switchViews shows it; setUrl replaces the visible child's
 * content instead. Clicking either image passes that image's tag, a product id, to the listener
 * when both the listener and the tag are set.
 */
package com.ralvavan.avecomics.component.pub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralvavan.glLibrary.R;

public class PubViewSwitcher extends ViewSwitcher{

	private PubView.AFPubManagerListener _mListener;
	private PubView.PubAsyncImageView aiv1, aiv2;
	/**
	 * URL of the visible child, kept in step by setUrl and setDisplayedChild.
	 */
	private String currentUrl;
	private String nextUrl;

	public PubViewSwitcher(Context c, PubView.AFPubManagerListener mListener, PubView parent) {
		super(c);
		
		_mListener = mListener;
		
		
		setInAnimation(c, android.R.anim.fade_in);
        setOutAnimation(c, android.R.anim.fade_out);
		
		aiv1 = parent.new PubAsyncImageView(getContext());
        aiv1.setDefaultImageResource(R.drawable.tablet_cover_pub_wait);
        aiv1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        aiv1.setScaleType(ImageView.ScaleType.FIT_XY);
        aiv1.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if (_mListener != null && v.getTag() != null)
				{
					_mListener.onPubClicked((String)v.getTag());
				}
			}
		});
		aiv2 = parent.new PubAsyncImageView(getContext());
		aiv2.setDefaultImageResource(R.drawable.tablet_cover_pub_wait);
        aiv2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        aiv2.setScaleType(ImageView.ScaleType.FIT_XY);
        aiv2.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if (_mListener != null && v.getTag() != null)
				{
					_mListener.onPubClicked((String)v.getTag());
				}
			}
		});
		// Child order matters: indexes 0 and 1 are the only two children, which setNextUrl and
		// switchViews alternate between.
		addView(aiv1);
		addView(aiv2);
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl, String nextTag) {
		this.nextUrl = nextUrl;
		// With two children the index is 0 or 1, so |i-1| picks the other one: displayed 0 gives
		// 1, displayed 1 gives 0.
		int nextViewIndex = Math.abs(getDisplayedChild()-1);
		((PubView.PubAsyncImageView)getChildAt(nextViewIndex)).setUrl(nextUrl);
		((PubView.PubAsyncImageView)getChildAt(nextViewIndex)).setTag(nextTag);
	}

	/**
	 * Unlike setNextUrl, this replaces the visible image at once, without the fade.
	 */
	public void setUrl(String adresse, String tag) {
		currentUrl = adresse;
		((PubView.PubAsyncImageView)getCurrentView()).setUrl(currentUrl);
		((PubView.PubAsyncImageView)getCurrentView()).setTag(tag);
	}
	
	public String getUrl(){
		return currentUrl;
	}

	public Drawable getDrawable() {
		return ((PubView.PubAsyncImageView)getCurrentView()).getDrawable();
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		// Reads the URL before switching, so getUrl reflects the newly shown child, including when
		// switchViews calls this.
		currentUrl = ((PubView.PubAsyncImageView)getChildAt(whichChild)).getUrl();
		super.setDisplayedChild(whichChild);
	}

	public void switchViews() {
		int nextViewIndex = Math.abs(getDisplayedChild()-1);
		setDisplayedChild(nextViewIndex);
	}
}
