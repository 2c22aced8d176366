package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Adapter showing each model of a list in an item view of the given class. The class needs a
 * (Context) constructor and implements AFIGenItem; an AFItemOptimized item also learns whether it is
 * the first, a middle, the last or the only row before its model is bound.
 */
public class AFGenAdapter<T> extends BaseAdapter {

	protected Context _context;
	protected List<T> _dataItems;
	protected Class<?> _classItem;

	public AFGenAdapter(Context context, List<T> dataItems, Class<?> classItem) {
		_context = context;
		_dataItems = dataItems;
		_classItem = classItem;
	}

	@Override
	public int getCount() {
		return _dataItems == null ? 0 : _dataItems.size();
	}

	@Override
	public T getItem(int position) {
		return _dataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (item == null || !_classItem.isInstance(item)) {
			item = createItemView();
		}

		// The position goes in first, because items read it while binding the model.
		if (item instanceof AFItemOptimized) {
			((AFItemOptimized<?>) item).setItemPosition(getItemPosition(position), position);
		}
		((AFIGenItem<T>) item).updateModel(getItem(position));

		return item;
	}

	/**
	 * Builds a new item view through the (Context) constructor of the item class.
	 */
	protected View createItemView() {
		try {
			Constructor<?> constructor = _classItem.getDeclaredConstructor(Context.class);
			constructor.setAccessible(true);
			return (View) constructor.newInstance(_context);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the item view " + _classItem.getName(), e);
		}
	}

	/**
	 * Place of the row in the list: a single row is Alone, else First, Last or Middle.
	 */
	protected AFItemOptimized.ItemPosition getItemPosition(int position) {
		int count = getCount();
		if (count == 1) {
			return AFItemOptimized.ItemPosition.Alone;
		} else if (position == 0) {
			return AFItemOptimized.ItemPosition.First;
		} else if (position == count - 1) {
			return AFItemOptimized.ItemPosition.Last;
		}
		return AFItemOptimized.ItemPosition.Middle;
	}
}
