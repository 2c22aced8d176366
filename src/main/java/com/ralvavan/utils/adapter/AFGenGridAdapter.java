package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * AFGenAdapter of grid rows: each model is the list of one row's cells, shown by an AFGridItem that
 * reports cell clicks to the given listener.
 */
public class AFGenGridAdapter<T> extends AFGenAdapter<List<T>> {

	private final AFGridItem.OnGridItemClickListener _onGridItemClickListener;

	public AFGenGridAdapter(Context context, List<List<T>> rows, Class<?> classItem, AFGridItem.OnGridItemClickListener listener) {
		super(context, rows, classItem);
		_onGridItemClickListener = listener;
	}

	@Override
	protected View createItemView() {
		View item = super.createItemView();
		((AFGridItem<?>) item).setOnGridItemClickListener(_onGridItemClickListener);
		return item;
	}
}
