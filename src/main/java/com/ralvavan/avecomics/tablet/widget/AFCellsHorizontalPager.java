/*
 * Shows a list of items as horizontal pages of fixed-size cells. When the view's size changes,
 * onSizeChanged counts how many cell widths fit and rebuilds the cell layout params. If that count
 * changed, it calls refreshUI, which makes the adapter recompute its pages and notifies the page
 * change listener. The inner CellsPageAdapter splits its item list into pages of that many cells
 * and builds each page as a horizontal LinearLayout of cell views created by reflection. Being an
 * inner class, the adapter reads nOfCellsPerPage, cellLayoutParams and _listener straight from the
 * pager, and it forwards cell clicks to that listener.
 */
package com.ralvavan.avecomics.tablet.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFIGenItem;

import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * This widget is a page manager layout.
 * 
 * @see PagedView
 * 
 */
public class AFCellsHorizontalPager extends PagedView
{
	/**
	 * Number of cells per page.
	 */
	private int nOfCellsPerPage;
	/**
	 * Cell width.
	 */
	private int collumnWidth = Pixels.convertDipsToPixels(220);
	/**
	 * Cell height.
	 */
	private int collumnHeight = Pixels.convertDipsToPixels(200);
	/**
	 * Layout for a cell.
	 */
	private ViewGroup.LayoutParams cellLayoutParams;
	/**
	 * The item click listener.
	 */
	private OnItemClickListener _listener;
	/**
	 * The adapter for this element.
	 */
	private PagedAdapter _adapter;

	/**
	 * Listener an item click.
	 */
	public interface OnItemClickListener
	{
		void onItemClick(int id);
	}

	public AFCellsHorizontalPager(Context context)
	{
		super(context);
		// Reserves one cell height before any page has been laid out.
		setMinimumHeight(collumnHeight);
	}

	/**
	 * @param height the height of a cell.
	 */
	public void setColumnHeight(int height)
	{
		// Only the stored height and the minimum height change here; cellLayoutParams picks up the
		// new height at the next onSizeChanged.
		this.collumnHeight = height;
		setMinimumHeight(collumnHeight);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Asks for a new layout pass, in which a changed width reaches onSizeChanged and the cell
		// count is recomputed.
		requestLayout();
	}

	/**
	 * Sets the paged adapter.
	 * 
	 * @param adapter
	 *            PagedAdapter
	 */
	public void setAdapter(PagedAdapter adapter)
	{
		// Kept so that refreshUI can call notifyDataSetChanged, which for CellsPageAdapter
		// rebuilds the pages.
		this._adapter = adapter;
		super.setAdapter(adapter);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		int lastNofCell = nOfCellsPerPage;
		int currentPosition = 0;
		int iteration = 0;
		// Counts whole cell widths that fit: with w = 700 px and a 220 px cell, positions 220, 440
		// and 660 fit, giving 3; a width below one cell gives 0.
		while (currentPosition + collumnWidth <= w)
		{
			currentPosition += collumnWidth;
			iteration++;
		}
		nOfCellsPerPage = iteration;
		
		// Rebuilt on every size change so that cells created afterwards use the current width and
		// height.
		cellLayoutParams = new LinearLayout.LayoutParams(collumnWidth, collumnHeight);
		
		// Refreshes only when the count really changed and is non-zero, since with 0 cells
		// computePages would do nothing.
		if (lastNofCell != nOfCellsPerPage && nOfCellsPerPage != 0)
		{
			refreshUI();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void refreshUI()
	{
		if (_adapter != null)
		{
			_adapter.notifyDataSetChanged();
		}
		// Reports the current page to the page change listener, with -1 as the previous page.
		getOnPageChangeListener().onPageChanged(this, -1, getCurrentPage());
	}

	/**
	 * Groups the data list into pages of nOfCellsPerPage items; getCount and getItem work on those
	 * pages, not on single items.
	 */
	public class CellsPageAdapter<T> extends PagedAdapter
	{

		private ArrayList<T> _dataProducts;
		/** Array of ALL Pages */
		private final ArrayList<ArrayList<T>> _dataPages = new ArrayList<ArrayList<T>>();

		private Class<?> _layoutClassItem;

		private Context _context;

		public CellsPageAdapter(Context c, ArrayList<T> data, Class<?> classItem)
		{
			this._dataProducts = data;
			this._layoutClassItem = classItem;
			_context = c;
		}

		@Override
		public int getCount()
		{
			return _dataPages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _dataPages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public void notifyDataSetChanged()
		{
			this.computePages();
			super.notifyDataSetChanged();
		}

		private void computePages()
		{
			if (nOfCellsPerPage != 0)
			{
				this._dataPages.clear();
				// Example: 7 items at 3 per page gives ceil(2.33) = 3 pages, holding items 0–2,
				// 3–5 and 6.
				int nOfPage = (int)Math.ceil(_dataProducts.size() / (1f * nOfCellsPerPage));

				for (int i = 0; i < nOfPage; i++)
				{
					ArrayList<T> page = new ArrayList<T>();
					int indexInPage = 0;
					// Stops at the page capacity or at the end of the data, so the last page can
					// be shorter.
					while (indexInPage < nOfCellsPerPage && nOfCellsPerPage * i + indexInPage < _dataProducts.size())
					{
						page.add(_dataProducts.get(nOfCellsPerPage * i + indexInPage));
						indexInPage++;
					}
					_dataPages.add(page);
				}

			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			synchronized (_dataPages)
			{

				// A recycled page is reused only if it has exactly the current number of cells;
				// after a resize the page is rebuilt.
				if (convertView == null || ((LinearLayout)convertView).getChildCount() != nOfCellsPerPage)
				{
					convertView = new LinearLayout(_context);
					convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
					((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
					((LinearLayout)convertView).setGravity(Gravity.CENTER);
					for (int i = 0; i < nOfCellsPerPage; i++)
					{
						Constructor<?> con;
						try
						{
							// The cell class needs a public constructor taking a Context; if
							// creation fails, the trace is printed and that cell is skipped,
							// leaving the page with fewer children.
							con = _layoutClassItem.getConstructor(Context.class);
							Object o = con.newInstance(_context);

							((View)o).setLayoutParams(cellLayoutParams);
							((View)o).setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									if (_listener != null)
									{
										// The id is set in the binding step below to the item's
										// index in the full data list.
										_listener.onItemClick(v.getId());
									}
								}
							});
							((LinearLayout)convertView).addView((View)o);

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				}

				// If this page no longer exists, for example because more cells per page left
				// fewer pages, the pager scrolls to the last page and the view is returned without
				// binding.
				if (position >= _dataPages.size())
				{
					scrollToPage(getPageCount() - 1);
				}
				else
				{
					for (int childIterator = 0; childIterator < ((LinearLayout)convertView).getChildCount(); childIterator++)
					{
						View child = ((LinearLayout)convertView).getChildAt(childIterator);
						// Only children that implement AFIGenItem are bound to data.
						if (child instanceof AFIGenItem)
						{
							if (childIterator < _dataPages.get(position).size())
							{
								// Global item index: on page 2 at 3 cells per page, child 1 gets
								// id 7.
								child.setId(nOfCellsPerPage * position + childIterator);
								child.setVisibility(View.VISIBLE);
								((AFIGenItem)child).updateModel(_dataPages.get(position).get(childIterator));
							}
							else
							{
								// Trailing cells on a short last page are set to GONE, so they
								// take no space in the row.
								child.setVisibility(View.GONE);
							}
						}
					}
				}
				return convertView;
			}
		}
	}

	public void setOnItemClicklistener(OnItemClickListener l)
	{
		this._listener = l;
	}
}
