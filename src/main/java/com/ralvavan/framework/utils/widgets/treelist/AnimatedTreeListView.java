package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.view.View;

/**
 * Tree list whose rows shown by an expansion fade and slide in.
 */
public class AnimatedTreeListView extends TreeListView {

	private static final long DURATION = 250;

	public AnimatedTreeListView(Context context) {
		super(context);
	}

	@Override
	protected void onExpansionChanged(final int position, final int count) {
		if (count <= 0)
			return;
		// The new rows exist once the list has laid them out.
		post(new Runnable() {
			@Override
			public void run() {
				for (int i = position + 1; i <= position + count; i++) {
					View row = getChildAt(i - getFirstVisiblePosition());
					if (row == null)
						continue;
					row.setAlpha(0);
					row.setTranslationY(-row.getHeight() / 2f);
					row.animate().alpha(1).translationY(0).setDuration(DURATION);
				}
			}
		});
	}
}
