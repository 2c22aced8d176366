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
}
