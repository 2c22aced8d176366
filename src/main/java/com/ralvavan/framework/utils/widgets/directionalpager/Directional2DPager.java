package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

/**
 * Pager of columns, each column a {@link DirectionalPager} of rows scrolling the other way. The
 * cells come from a {@link BaseAdapter2D}. The children's settings apply to every column.
 */
public class Directional2DPager extends DirectionalPager implements LayoutDirectionCompat.LayoutDirectionViewCompat {

	/**
	 * Cells of a 2D pager, by column and row.
	 */
	public static abstract class BaseAdapter2D {
		private final DataSetObservable _observable = new DataSetObservable();

		public abstract View getView(int column, int row, View convertView, ViewGroup parent);

		public abstract int getColumnCount();

		public abstract int getRowCount(int column);

		public void notifyDataSetChanged() {
			_observable.notifyChanged();
		}

		void registerDataSetObserver(DataSetObserver observer) {
			_observable.registerObserver(observer);
		}

		void unregisterDataSetObserver(DataSetObserver observer) {
			_observable.unregisterObserver(observer);
		}
	}

	/** The rows of one column. */
	private class ColumnSource implements CellSource {
		final int _column;

		ColumnSource(int column) {
			_column = column;
		}

		@Override
		public int getCellCount() {
			return _adapter == null ? 0 : _adapter.getRowCount(_column);
		}

		@Override
		public View getCellView(int position, View convertView, ViewGroup parent) {
			return _adapter.getView(_column, position, convertView, parent);
		}
	}

	private final DataSetObserver _observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}
	};

	private BaseAdapter2D _adapter;
	private LayoutDirectionCompat.Directions _layoutDirection = LayoutDirectionCompat.Directions.LTR;

	private boolean _childrenReversed;
	private float _childrenCellRatio = 1f;
	private int _childrenCellSpacing;
	private boolean _childrenSnap, _childrenCentering;
	private boolean _childrenOverscrollStart, _childrenOverscrollEnd;
	private boolean _childrenScrollable = true;
	private boolean _childrenTogether;
	private boolean _syncing;

	/** Row to show in a column once that column is built. */
	private int _pendingColumn = -1, _pendingRow;
	private boolean _pendingSmooth;

	public Directional2DPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		_source = new CellSource() {
			@Override
			public int getCellCount() {
				return _adapter == null ? 0 : _adapter.getColumnCount();
			}

			@Override
			public View getCellView(int position, View convertView, ViewGroup parent) {
				return bindColumn(position, (DirectionalPager) convertView);
			}
		};
	}

	public void setAdapter(BaseAdapter2D adapter) {
		if (_adapter != null)
			_adapter.unregisterDataSetObserver(_observer);
		_adapter = adapter;
		if (_adapter != null)
			_adapter.registerDataSetObserver(_observer);
		reset();
	}

	/**
	 * @param orientation the way the columns follow each other; the rows run the other way
	 * @param reversed whether the columns run from the far end
	 * @param childrenReversed whether the rows run from the far end
	 */
	public void setOrientation(Orientation orientation, boolean reversed, boolean childrenReversed) {
		_childrenReversed = childrenReversed;
		setOrientation(orientation, reversed);
		updateColumns();
	}

	public void setLayoutDirectionCompat(LayoutDirectionCompat.Directions direction) {
		_layoutDirection = direction;
		requestLayout();
	}

	@Override
	public LayoutDirectionCompat.Directions getLayoutDirectionCompat() {
		return _layoutDirection;
	}

	public void setChildrenCellRatio(float cellRatio) {
		_childrenCellRatio = cellRatio;
		updateColumns();
	}

	public void setChildrenCellSpacing(int cellSpacing) {
		_childrenCellSpacing = cellSpacing;
		updateColumns();
	}

	public void enableChildrenSnap(boolean snap) {
		_childrenSnap = snap;
		updateColumns();
	}

	public void enableChildrenCentering(boolean centering) {
		_childrenCentering = centering;
		updateColumns();
	}

	public void enableChildrenOverscroll(boolean start, boolean end) {
		_childrenOverscrollStart = start;
		_childrenOverscrollEnd = end;
		updateColumns();
	}

	/**
	 * @param scrollable whether the user scrolls the columns
	 * @param together whether the columns scroll together, each following the one dragged
	 */
	public void enableChildrenFeatures(boolean scrollable, boolean together) {
		_childrenScrollable = scrollable;
		_childrenTogether = together;
		updateColumns();
	}

	public void scrollTo2DPosition(int column, int row) {
		scrollToPosition(column);
		scrollColumn(column, row, false);
	}

	public void smoothScrollTo2DPostion(int column, int row) {
		smoothScrollToPosition(column);
		scrollColumn(column, row, true);
	}

	private void scrollColumn(int column, int row, boolean smooth) {
		DirectionalPager pager = (DirectionalPager) getShownCell(column);
		if (pager == null) {
			_pendingColumn = column;
			_pendingRow = row;
			_pendingSmooth = smooth;
		} else if (smooth) {
			pager.smoothScrollToPosition(row);
		} else {
			pager.scrollToPosition(row);
		}
	}

	private void updateColumns() {
		for (int i = 0; i < getChildCount(); i++)
			configureColumn((DirectionalPager) getChildAt(i));
	}

	private void configureColumn(DirectionalPager pager) {
		Orientation rows = _orientation == Orientation.HORIZONTAL ? Orientation.VERTICAL : Orientation.HORIZONTAL;
		if (pager._orientation != rows || pager._reversed != _childrenReversed)
			pager.setOrientation(rows, _childrenReversed);
		pager.setCellRatio(_childrenCellRatio);
		pager.setCellSpacing(_childrenCellSpacing);
		pager.enableSnap(_childrenSnap);
		pager.enableCentering(_childrenCentering);
		pager.enableOverscroll(_childrenOverscrollStart, _childrenOverscrollEnd);
		pager._scrollable = _childrenScrollable;
	}

	/**
	 * The pager of a column: the recycled one, bound again, or a new one.
	 */
	private View bindColumn(int column, DirectionalPager pager) {
		if (pager == null) {
			pager = new DirectionalPager(getContext());
			pager.setOnScrollChangeListener(new OnScrollChangeListener() {
				@Override
				public void onScrollChanged(int currentPosition, int offset, DirectionalPager source) {
					syncColumns(source);
				}
			});
		}
		configureColumn(pager);
		boolean sameColumn = pager._source instanceof ColumnSource && ((ColumnSource) pager._source)._column == column;
		pager._source = new ColumnSource(column);
		if (sameColumn)
			pager.refresh();
		else
			pager.reset();
		if (column == _pendingColumn) {
			_pendingColumn = -1;
			if (_pendingSmooth)
				pager.smoothScrollToPosition(_pendingRow);
			else
				pager.scrollToPosition(_pendingRow);
		}
		return pager;
	}

	/** With columns scrolling together, the others take the scroll of the one that moved. */
	private void syncColumns(DirectionalPager source) {
		if (!_childrenTogether || _syncing)
			return;
		_syncing = true;
		for (int i = 0; i < getChildCount(); i++) {
			View column = getChildAt(i);
			if (column != source)
				column.scrollTo(source.getScrollX(), source.getScrollY());
		}
		_syncing = false;
	}
}
