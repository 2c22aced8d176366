package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks TOP bars downward from the top edge and BOTTOM bars upward from the bottom edge. CONTENT
 * children fill the height left between them.
 */
public class GlasspaneLayout extends ViewGroup {

	public static final boolean DEBUG = false;
	

	private final List<View> _contentViewsReusable = new ArrayList<View>();	

	public GlasspaneLayout(Context context) {
		super(context);
	}

	/**
	 * Called after the onLayout call in order to update the bars' position.
	 */
	protected void onBarsLayouted() {}
	
	/*   ---------------------------------------------------
		|               top bar                             |
		|---------------------------------------------------|
		|                                                   |
		|               content view                        |
		|                                                   |
		|                                                   |
		|                                                   |
		|---------------------------------------------------|
		|                bottom bar                         |
		 ---------------------------------------------------
	 */

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int childCount = getChildCount();
		int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

		// Content children are collected here and measured after every bar, once the leftover
		// height is known.
		_contentViewsReusable.clear();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();

			if (child.getVisibility() == GONE) {
				continue;
			}

			//non content view
			if (lp != null && lp._position != LayoutParams.Position.CONTENT) {
				// measure child
				measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
				// Example: height 800 with bars of 100 and 60 leaves exactly 640 for content.
				availableHeight -= child.getMeasuredHeight() - lp._shadowSize;
			} else {
				//delay the content measurement
				_contentViewsReusable.add(child);
			}
		}

		//measure the content child
		if (_contentViewsReusable.size() > 0 && availableHeight > 0) {
			for (View child : _contentViewsReusable) {
				// measure only the available size
				measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		int cursorTop = getPaddingTop();
		int cursorBottom = b - t - getPaddingBottom();
		int availableHeight = cursorBottom - cursorTop;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() == GONE) {
				continue;
			}

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// The shadow is taken off the space the bar consumes but added back to its bounds, so
			// it overlaps the next area. Example: measured 60 with shadow 8 moves the cursor 52
			// and lays the bar out 60 tall.
			int childHeight = Math.min(child.getMeasuredHeight(), availableHeight) - lp._shadowSize;
			
			int topPosition=0,bottomPosition=0;
			
			switch (lp._position) {
				case TOP:
					topPosition = cursorTop;
					bottomPosition = cursorTop+childHeight;
					
					cursorTop += childHeight;
					availableHeight -= childHeight;
					break;
				case BOTTOM:
					topPosition = cursorBottom - childHeight;
					bottomPosition = cursorBottom;
					
					cursorBottom -= childHeight;
					availableHeight -= childHeight;
					break;
				case CONTENT:
					// content views are laid out in the space left between the bars
					_contentViewsReusable.add(child);
					break;
			}
			
			if (lp._position!=LayoutParams.Position.CONTENT){
				child.layout(0, topPosition, r - l, bottomPosition+lp._shadowSize);
			}
		}

		// Content is placed only when the bars left a non-empty gap, and every content child gets
		// that same gap.
		if (_contentViewsReusable.size() > 0 && cursorTop < cursorBottom) {
			for (View child : _contentViewsReusable) {
				child.layout(0, cursorTop, r - l, cursorBottom);
			}
		}

		// Runs after every child is placed, so overrides see final bar bounds.
		onBarsLayouted();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// default is TopBar
		return new GlasspaneLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.Position.TOP);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height, Position pos) {
			super(width, height);
			_position = pos;
		}

		/**
		 * Params inflated from XML keep the defaults: TOP with no shadow.
		 */
		public LayoutParams(final Context c, final AttributeSet attrs) {
			super(c, attrs);
		}

		/**
		 * The desired position of the view inside the glasspane.
		 */
		Position	_position		= Position.TOP;
		/**
		 * Shadow size of the bar: it is removed from the space the bar takes
		 * but still added to the bar's laid out bounds.
		 */
		int			_shadowSize	= 0;

		/**
		 * The desired position of the view inside the glasspane.
		 */
		public enum Position {
			TOP, 
			BOTTOM, 
			CONTENT
		}
	}

	/**
	 * Adds a specific view to the glasspane.
	 */
	void addConfiguredView(View myBar) {
		addView(myBar);
	}
}
