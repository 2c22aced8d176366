package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Item view that knows its place in the list (set by the adapter before each bind) and can take one
 * background per place: top, middle, bottom, or alone.
 */
public abstract class AFItemOptimized<T> extends LinearLayout implements AFIGenItem<T> {

	public enum ItemPosition {
		First, Middle, Last, Alone
	}

	private ItemPosition _itemPosition = ItemPosition.Alone;
	private int _itemReelPosition;
	// Backgrounds in ItemPosition order, or null when none was given
	private int[] _backgrounds;
	private int _resBackground = -1;

	public AFItemOptimized(Context context) {
		super(context);
	}

	public void setItemPosition(ItemPosition itemPosition, int reelPosition) {
		_itemPosition = itemPosition;
		_itemReelPosition = reelPosition;
		applyBackground();
	}

	public ItemPosition getItemTypePosition() {
		return _itemPosition;
	}

	/**
	 * Position of the row in the adapter.
	 */
	public int getItemReelPosition() {
		return _itemReelPosition;
	}

	public void setMultipleBackground(int top, int middle, int bottom, int alone) {
		_backgrounds = new int[] { top, middle, bottom, alone };
		applyBackground();
	}

	/**
	 * Background resource matching the current position, or -1 when no backgrounds were given.
	 */
	public int getResBackground() {
		return _resBackground;
	}

	private void applyBackground() {
		if (_backgrounds != null) {
			_resBackground = _backgrounds[_itemPosition.ordinal()];
			setBackgroundResource(_resBackground);
		}
	}
}
