package com.ralvavan.utils.adapter;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AFGenAdapter whose list is cut into groups by separator rows. A separator is a row of the list
 * itself, marked by its position: it cannot be clicked, and the rows next to it close and open the
 * groups (Last before it, First after it, Alone when both).
 */
public class AFGenSeparatorAdapter<T> extends AFGenAdapter<T> {

	private final Set<Integer> _separators = new HashSet<Integer>();

	public AFGenSeparatorAdapter(Context context, List<T> dataItems, Class<?> classItem) {
		super(context, dataItems, classItem);
	}

	public void addSeparator(int position) {
		_separators.add(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return _separators.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return !_separators.contains(position);
	}

	@Override
	protected AFItemOptimized.ItemPosition getItemPosition(int position) {
		boolean opensGroup = position == 0 || _separators.contains(position - 1);
		boolean closesGroup = position == getCount() - 1 || _separators.contains(position + 1);
		if (opensGroup && closesGroup) {
			return AFItemOptimized.ItemPosition.Alone;
		} else if (opensGroup) {
			return AFItemOptimized.ItemPosition.First;
		} else if (closesGroup) {
			return AFItemOptimized.ItemPosition.Last;
		}
		return AFItemOptimized.ItemPosition.Middle;
	}
}
