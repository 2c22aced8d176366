package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout that can take itself out of its parent (splash and overlay views).
 */
public class RemoveableLinearLayout extends LinearLayout {

	public RemoveableLinearLayout(Context context) {
		super(context);
	}

	public RemoveableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void removeFromParentView() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
