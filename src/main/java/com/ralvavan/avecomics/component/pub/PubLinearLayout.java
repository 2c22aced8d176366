/*
 * Rotates its children by moving the first one to the end, and stops and resets any attached
 * animation before each layout pass.
 */
package com.ralvavan.avecomics.component.pub;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

public class PubLinearLayout  extends LinearLayout{

	public PubLinearLayout(Context context) {
		super(context);
	}
	
	public void moveFirstViewToLastPosition()
	{
		View toMove = getChildAt(0);
		
		// Needs at least one child; the in-layout variants skip a layout request, so the calls
		// below make it.
		removeViewInLayout(toMove);		
		addViewInLayout(toMove, -1, toMove.getLayoutParams());
		
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		if (getAnimation() != null)
		{
			if(Build.VERSION.SDK_INT >=8){
				getAnimation().cancel();
			}
			
			getAnimation().reset();
		}
		super.onLayout(changed, l, t, r, b);
	}
}
