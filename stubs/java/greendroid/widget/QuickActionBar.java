/*
 * Stand-in for GreenDroid's greendroid.widget.QuickActionBar (the project uses a modified fork that
 * no registry serves). Written from its callers (the phone and tablet AFProductLayout): a
 * horizontal row of icon-and-title entries with separators, on a given background, with an arrow
 * pointing at the anchor (below it when there is room, else above it).
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuickActionBar extends QuickActionWidget {

	private int mSeparatorResId;
	private int mScrollViewBackgroundResId;
	private Drawable mRackBackground;
	private int mArrowUpResId, mArrowUpOffset;
	private int mArrowDownResId, mArrowDownOffset;

	private final LinearLayout mRoot;
	private final LinearLayout mItems;
	private final HorizontalScrollView mScroll;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;

	public QuickActionBar(Context context) {
		super(context);
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mArrowUp = new ImageView(context);
		mArrowDown = new ImageView(context);
		mScroll = new HorizontalScrollView(context);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.HORIZONTAL);
		mScroll.addView(mItems);
		mRoot.addView(mArrowUp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRoot.addView(mScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRoot.addView(mArrowDown, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRoot);
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setSeparatorRessourceId(int resId) {
		mSeparatorResId = resId;
	}

	public void setScrollViewBackground(int resId) {
		mScrollViewBackgroundResId = resId;
	}

	public void setRackBackgroundDrawable(Drawable drawable) {
		mRackBackground = drawable;
	}

	/** Arrow shown above the bar when the bar opens below the anchor; the offset moves it vertically. */
	public void setFlecheUpDrawableWithOffset(int resId, int offset) {
		mArrowUpResId = resId;
		mArrowUpOffset = offset;
	}

	/** Arrow shown below the bar when the bar opens above the anchor; the offset moves it vertically. */
	public void setFlecheDownDrawableWithOffset(int resId, int offset) {
		mArrowDownResId = resId;
		mArrowDownOffset = offset;
	}

	@Override
	public void setEnableAtPos(boolean enabled, int position) {
		super.setEnableAtPos(enabled, position);
		View item = mItems.findViewWithTag(position);
		if (item != null) {
			item.setEnabled(enabled);
		}
	}

	private void buildItems() {
		mItems.removeAllViews();
		if (mScrollViewBackgroundResId != 0) {
			mScroll.setBackgroundResource(mScrollViewBackgroundResId);
		}
		mItems.setBackgroundDrawable(mRackBackground);
		Context context = getContext();
		for (int i = 0; i < getQuickActions().size(); i++) {
			if (i > 0 && mSeparatorResId != 0) {
				ImageView separator = new ImageView(context);
				separator.setImageResource(mSeparatorResId);
				mItems.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			final int position = i;
			QuickAction action = getQuickActions().get(i);
			TextView item = new TextView(context);
			item.setTag(position);
			item.setGravity(Gravity.CENTER);
			item.setText(action.mTitle);
			item.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
			item.setEnabled(isEnabledAt(i));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onQuickActionClicked(position);
				}
			});
			mItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void show(View anchor) {
		buildItems();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;

		mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		boolean below = anchorRect.bottom + mRoot.getMeasuredHeight() <= screenHeight;
		ImageView arrow = below ? mArrowUp : mArrowDown;
		int arrowResId = below ? mArrowUpResId : mArrowDownResId;
		int arrowOffset = below ? mArrowUpOffset : mArrowDownOffset;
		mArrowUp.setVisibility(View.GONE);
		mArrowDown.setVisibility(View.GONE);
		if (arrowResId != 0) {
			arrow.setImageResource(arrowResId);
			arrow.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
			if (below) {
				lp.bottomMargin = arrowOffset;
			} else {
				lp.topMargin = arrowOffset;
			}
			mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// The arrow points at the middle of the anchor.
			lp.leftMargin = Math.max(0, Math.min(mRoot.getMeasuredWidth() - arrow.getMeasuredWidth(),
					anchor.getWidth() / 2 - arrow.getMeasuredWidth() / 2));
		}
		int y = below ? anchorRect.bottom : anchorRect.top - mRoot.getMeasuredHeight();
		// No animation style is set, so the popup appears at once, unlike GreenDroid's quick
		// action widgets, which animate the bar in.
		showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.left, y);
	}
}
