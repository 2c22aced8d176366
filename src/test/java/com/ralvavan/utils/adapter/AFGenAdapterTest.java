package com.ralvavan.utils.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.phone.store.categories.AFCategoryItem;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AFGenAdapterTest {

	private Context _context;

	@Before
	public void setUp() {
		_context = RuntimeEnvironment.getApplication();
		Pixels.initCache(_context.getResources().getDisplayMetrics());
	}

	private static String titleOf(View categoryRow) {
		// icon, separator image, title
		return ((TextView) ((AFCategoryItem) categoryRow).getChildAt(2)).getText().toString();
	}

	@Test
	public void categoryRowsAreBoundWithTheirPlaceInTheirGroup() {
		// The phone categories list: an empty title is a separator row between two groups
		List<AFDBCategory> categories = new ArrayList<AFDBCategory>(Arrays.asList(
				new AFDBCategory("Comics"), new AFDBCategory("Manga"), new AFDBCategory(), new AFDBCategory("Library")));
		AFGenSeparatorAdapter<AFDBCategory> adapter = new AFGenSeparatorAdapter<AFDBCategory>(_context, categories, AFCategoryItem.class);
		adapter.addSeparator(2);
		ListView parent = new ListView(_context);

		AFCategoryItem first = (AFCategoryItem) adapter.getView(0, null, parent);
		assertEquals("Comics", titleOf(first));
		assertEquals(AFItemOptimized.ItemPosition.First, first.getItemTypePosition());
		assertEquals(R.drawable.avecomics_phone_categorycell_top, first.getResBackground());

		View last = adapter.getView(1, null, parent);
		assertEquals("Manga", titleOf(last));
		assertEquals(AFItemOptimized.ItemPosition.Last, ((AFCategoryItem) last).getItemTypePosition());
		assertEquals(R.drawable.avecomics_phone_categorycell_bottom, ((AFCategoryItem) last).getResBackground());

		assertFalse(adapter.isEnabled(2));
		assertTrue(adapter.isEnabled(3));

		// A recycled row is bound again to its new model and place
		View alone = adapter.getView(3, first, parent);
		assertSame(first, alone);
		assertEquals("Library", titleOf(alone));
		assertEquals(3, first.getItemReelPosition());
		assertEquals(AFItemOptimized.ItemPosition.Alone, first.getItemTypePosition());
		assertEquals(R.drawable.avecomics_phone_categorycell_alone, first.getResBackground());
	}

	@Test
	public void plainListPlacesAndSingleRow() {
		List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		AFGenAdapter<String> adapter = new AFGenAdapter<String>(_context, items, TextRow.class);
		assertEquals(AFItemOptimized.ItemPosition.First, ((TextRow) adapter.getView(0, null, null)).getItemTypePosition());
		assertEquals(AFItemOptimized.ItemPosition.Middle, ((TextRow) adapter.getView(1, null, null)).getItemTypePosition());
		TextRow row = (TextRow) adapter.getView(2, null, null);
		assertEquals(AFItemOptimized.ItemPosition.Last, row.getItemTypePosition());
		assertEquals("c", row.model);
		assertEquals(-1, row.getResBackground());

		items.subList(1, 3).clear();
		adapter.notifyDataSetChanged();
		assertEquals(AFItemOptimized.ItemPosition.Alone, ((TextRow) adapter.getView(0, row, null)).getItemTypePosition());
	}

	@Test
	public void gridRowReportsTheClickedColumnOfItsRow() {
		List<List<String>> rows = new ArrayList<List<String>>();
		rows.add(Arrays.asList("a", "b"));
		rows.add(Arrays.asList("c", null));
		final int[] clicked = new int[2];
		AFGenGridAdapter<String> adapter = new AFGenGridAdapter<String>(_context, rows, GridRow.class, new AFGridItem.OnGridItemClickListener() {
			@Override
			public void onGridItemClick(View view, int position, int columnIndex) {
				clicked[0] = position;
				clicked[1] = columnIndex;
			}
		});

		GridRow row = (GridRow) adapter.getView(1, null, null);
		assertEquals(2, row.getChildCount());
		assertEquals("c", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("", ((TextView) row.getChildAt(1)).getText().toString());

		row.getChildAt(0).performClick();
		assertEquals(1, clicked[0]);
		assertEquals(0, clicked[1]);
	}

	public static class TextRow extends AFItemOptimized<String> {
		String model;

		public TextRow(Context context) {
			super(context);
		}

		@Override
		public void updateModel(String model) {
			this.model = model;
		}
	}

	public static class GridRow extends AFGridItem<String> implements View.OnClickListener {
		public GridRow(Context context) {
			super(context);
		}

		@Override
		public void prepareColumns(int totalColumns) {
			while (getChildCount() < totalColumns) {
				TextView cell = new TextView(getContext());
				cell.setOnClickListener(this);
				addView(cell);
			}
		}

		@Override
		public void updateColumnModel(String model, int numColumns, int totalColumns) {
			((TextView) getChildAt(numColumns)).setText(model == null ? "" : model);
		}

		@Override
		public void onClick(View v) {
			performOnItemClick(getItemReelPosition(), indexOfChild(v));
		}
	}
}
