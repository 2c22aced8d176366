package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Row of a grid: its model is the list of the row's cells, one per column (null for an empty
 * column). Clicks on a cell go to the OnGridItemClickListener with the row and the column.
 */
public abstract class AFGridItem<T> extends AFItemOptimized<List<T>> {

	public interface OnGridItemClickListener {
		void onGridItemClick(View view, int position, int columnIndex);
	}

	private OnGridItemClickListener _onGridItemClickListener;

	public AFGridItem(Context context) {
		super(context);
	}

	public void setOnGridItemClickListener(OnGridItemClickListener listener) {
		_onGridItemClickListener = listener;
	}

	/**
	 * Called before the columns are bound, with the number of columns of the row.
	 */
	public abstract void prepareColumns(int totalColumns);

	public abstract void updateColumnModel(T model, int numColumns, int totalColumns);

	@Override
	public void updateModel(List<T> model) {
		int totalColumns = model.size();
		prepareColumns(totalColumns);
		for (int i = 0; i < totalColumns; i++) {
			updateColumnModel(model.get(i), i, totalColumns);
		}
	}

	protected void performOnItemClick(int position, int columnIndex) {
		if (_onGridItemClickListener != null) {
			_onGridItemClickListener.onGridItemClick(this, position, columnIndex);
		}
	}
}
