package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Invisible anchor of a sub-layout channel. The sub-layout page orders the markers and gives each
 * one the scroll range [start, end] in which it is the main marker.
 */
public class LEMarker extends LayoutElement<LayoutElementDescription> implements Comparable<LEMarker> {

	private int _orderPosition;
	private int _startPosition;
	private int _endPosition;

	public LEMarker(Context context) {
		super(context);
	}

	public void setOrderPosition(int orderPosition) {
		_orderPosition = orderPosition;
	}

	public int getStartPosition() {
		return _startPosition;
	}

	public void setStartPosition(int startPosition) {
		_startPosition = startPosition;
	}

	public int getEndPosition() {
		return _endPosition;
	}

	public void setEndPosition(int endPosition) {
		_endPosition = endPosition;
	}

	/**
	 * @return true when a part of the marker lies in the visible part of its parent
	 */
	public boolean isVisibleFromParentRect() {
		return getLocalVisibleRect(new Rect());
	}

	@Override
	public int compareTo(LEMarker other) {
		return _orderPosition < other._orderPosition ? -1 : (_orderPosition == other._orderPosition ? 0 : 1);
	}

	@Override
	public void onPreload() {
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return null;
	}
}
