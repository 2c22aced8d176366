package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;

/**
 * One level of a tree shown by a {@link TreeListView}: its items, their views, and the level
 * below each item.
 */
public interface ITreeAdapter {

	int getCount();

	Object getItem(int position);

	/**
	 * @param listPosition position of the row in the whole list
	 * @param position position of the item in this level
	 */
	View getView(int listPosition, int position, View convertView, ViewGroup parent);

	/**
	 * Level holding the children of the item at position, shown at the given depth.
	 */
	ITreeAdapter getChildAdapter(int position, int depth);

	int getDepth();
}
