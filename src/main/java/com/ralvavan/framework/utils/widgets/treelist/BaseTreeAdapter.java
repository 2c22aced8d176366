package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tree level over a list of items; subclasses build the rows and the child levels.
 */
public abstract class BaseTreeAdapter<T> implements ITreeAdapter {

	protected Context _context;
	protected List<T> _boundItems;
	protected int _depth;

	public BaseTreeAdapter(Context context, List<T> items, int depth) {
		_context = context;
		_boundItems = items;
		_depth = depth;
	}

	/**
	 * @param childPosition position in this level of the item whose children are wanted
	 * @param childDepth depth of the children
	 */
	public abstract BaseTreeAdapter<T> abstractGetChildAdapter(int childPosition, int childDepth);

	/**
	 * @param normalizedPosition position of the row in the whole list
	 * @param absolutePosition position of the item in this level
	 */
	public abstract View abstractGetView(int normalizedPosition, int absolutePosition, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return _boundItems == null ? 0 : _boundItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _boundItems.get(position);
	}

	@Override
	public View getView(int listPosition, int position, View convertView, ViewGroup parent) {
		return abstractGetView(listPosition, position, convertView, parent);
	}

	@Override
	public ITreeAdapter getChildAdapter(int position, int depth) {
		return abstractGetChildAdapter(position, depth);
	}

	@Override
	public int getDepth() {
		return _depth;
	}
}
