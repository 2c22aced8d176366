/*
 * Serializable description of a side panel whose settings are public fields with defaults. Side
 * maps each side to the matching Gravity constant for the layout.
 */
package com.ralvavan.dp.reader.model.gui;

import android.view.Gravity;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sliding panel on one side of the reader holding one layout element.
 */
public class SideToolbarDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum Side
	{
		LEFT(Gravity.LEFT), RIGHT(Gravity.RIGHT);

		private final int _gravity;

		Side(int gravity)
		{
			_gravity = gravity;
		}

		/**
		 * Returns Gravity.LEFT or Gravity.RIGHT, ready to use as a layout's gravity.
		 */
		public int getGravityEquivalent()
		{
			return _gravity;
		}
	}

	public Side _side = Side.LEFT;
	public int _dpSize = 300;
	public int _backgroundColor = 0xFF202020;
	public List<LayoutElementDescription> _layoutElements = new ArrayList<LayoutElementDescription>();
}
