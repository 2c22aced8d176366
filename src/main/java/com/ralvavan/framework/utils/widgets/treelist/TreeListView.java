package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * List view of a tree: a click on a row shows or hides its children (after the item click
 * listener has run). {@link #getAdapter()} gives the {@link TreeGlueAdapter}.
 */
public class TreeListView extends ListView {

	public TreeListView(Context context) {
		super(context);
	}

	public void setTreeAdapter(ITreeAdapter adapter) {
		setAdapter(new TreeGlueAdapter(adapter));
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (getAdapter() instanceof TreeGlueAdapter) {
			int changed = ((TreeGlueAdapter) getAdapter()).toggle(position);
			if (changed != 0)
				onExpansionChanged(position, changed);
		}
		return handled;
	}

	/**
	 * Called once the rows under position were added (count > 0) or removed (count < 0).
	 */
	protected void onExpansionChanged(int position, int count) {
	}
}
