/*
 * Serializable drag-and-drop element that stores one ActionZoneDragItemData for each pair of zone
 * and drag item in a flat list. getActionZonesDataMap turns that list into a two-level map, by
 * zone id and then by item id, so a drop can be looked up by where it landed and what was dropped.
 * Each pair carries its own correctness, score, highlight colour and actions.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drag items dropped on action zones: for each (zone, item) pair, whether it is correct, its score,
 * the zone's highlight colour and the actions to run.
 */
public class LEMultipleDragDropDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	public enum ZoneType
	{
		UNDEFINED, HOOVER, DROP
	}

	public static class ActionZoneDragItemData implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String _actionZoneId;
		private String _dragItemId;
		private String _itemName;
		private String _zoneName;
		private ZoneType _zoneType = ZoneType.UNDEFINED;
		private boolean _correct;
		private double _score;
		private int _highlightColor;
		private List<AveActionDescription> _actions = new ArrayList<AveActionDescription>();

		public String getActionZoneId()
		{
			return _actionZoneId;
		}

		public String getDragItemId()
		{
			return _dragItemId;
		}

		public String getItemName()
		{
			return _itemName;
		}

		public String getZoneName()
		{
			return _zoneName;
		}

		public ZoneType getZoneType()
		{
			return _zoneType;
		}

		public boolean isCorrect()
		{
			return _correct;
		}

		public double getScore()
		{
			return _score;
		}

		public int getHighlightColor()
		{
			return _highlightColor;
		}

		public List<AveActionDescription> getAveActionDescriptions()
		{
			return _actions;
		}
	}

	/**
	 * The pairs by zone id, then by drag item id.
	 */
	public static class ActionZonesDataMap implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Final and created empty, so getMap returns the same mutable map, which callers fill in
		 * place.
		 */
		private final HashMap<String, HashMap<String, ActionZoneDragItemData>> _map = new HashMap<String, HashMap<String, ActionZoneDragItemData>>();

		public HashMap<String, HashMap<String, ActionZoneDragItemData>> getMap()
		{
			return _map;
		}
	}

	private String _question;
	private String _displayName;
	private List<ActionZoneDragItemData> _zoneItems = new ArrayList<ActionZoneDragItemData>();

	public String getQuestion()
	{
		return _question;
	}

	public String getDisplayName()
	{
		return _displayName;
	}

	/**
	 * Builds a new map on every call, so edits to it never reach _zoneItems, and each call makes a
	 * full pass over the list.
	 */
	public ActionZonesDataMap getActionZonesDataMap()
	{
		ActionZonesDataMap dataMap = new ActionZonesDataMap();
		for (ActionZoneDragItemData data : _zoneItems)
		{
			HashMap<String, ActionZoneDragItemData> byItem = dataMap.getMap().get(data.getActionZoneId());
			// The first pair seen for a zone creates its inner map; for example, pairs (z1,a),
			// (z1,b) and (z2,a) give z1 with a and b, and z2 with a.
			if (byItem == null)
			{
				byItem = new HashMap<String, ActionZoneDragItemData>();
				dataMap.getMap().put(data.getActionZoneId(), byItem);
			}
			// A later pair with the same zone and item ids replaces the earlier one.
			byItem.put(data.getDragItemId(), data);
		}
		return dataMap;
	}
}
