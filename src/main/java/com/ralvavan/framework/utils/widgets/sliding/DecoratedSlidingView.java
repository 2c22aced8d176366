package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Sliding view whose content is framed by a shadow on its inner edge, the one facing the rest of
 * the screen. The content sits in a LinearLayout beside the shadow, so it may take
 * LinearLayout.LayoutParams (a weight of 1 fills what the shadow leaves).
 */
public class DecoratedSlidingView extends SlidingView {

	private static final int SHADOW_DP = 6;

	protected LinearLayout _decoratedLayout;
	protected View _shadow;
	protected View _decoratedContent;

	public DecoratedSlidingView(Context context) {
		super(context);
	}

	@Override
	public void setContentView(View contentView) {
		_decoratedContent = contentView;
		_decoratedLayout = new LinearLayout(getContext());
		_shadow = new View(getContext());
		arrange();
		super.setContentView(_decoratedLayout);
	}

	@Override
	public void setSlidingSide(int side) {
		super.setSlidingSide(side);
		if (_decoratedLayout != null)
			arrange();
	}

	/**
	 * Puts the shadow on the side of the content that faces away from the sliding side.
	 */
	private void arrange() {
		boolean horizontal = _side != Gravity.TOP && _side != Gravity.BOTTOM;
		boolean shadowFirst = _side == Gravity.RIGHT || _side == Gravity.END || _side == Gravity.BOTTOM;
		int size = Pixels.convertDipsToPixels(SHADOW_DP);
		GradientDrawable.Orientation orientation;
		if (horizontal)
			orientation = shadowFirst ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT;
		else
			orientation = shadowFirst ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM;
		_shadow.setBackgroundDrawable(new GradientDrawable(orientation, new int[] { 0x66000000, 0x00000000 }));

		_decoratedLayout.removeAllViews();
		_decoratedLayout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		LinearLayout.LayoutParams shadowParams = horizontal
				? new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT)
				: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
		if (shadowFirst)
			_decoratedLayout.addView(_shadow, shadowParams);
		if (_decoratedContent != null)
			_decoratedLayout.addView(_decoratedContent);
		if (!shadowFirst)
			_decoratedLayout.addView(_shadow, shadowParams);
	}
}
