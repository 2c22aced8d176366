/*
 * Grid adapter over AFGenAdapter's item list with undoable deletion and multi-selection.
 * deleteTamporarily moves an item into a pending stack along with its index, and cancelDelete or
 * getViewRecycled put items back. validateDelete drops the stack and then removes each checked
 * position. getView reads the checked positions to set the state of Checkable item views.
 */
package com.ralvavan.utils.widgets.animatedgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AFAnimatedGridAdapter<T> extends AFGenAdapter<T> {

	// Item removed temporarily, kept with its former position so it can be restored
	public class tampElement {
		int _position;
		T _data;

		tampElement(int position, T data) {
			this._position = position;
			this._data = data;
		}
	}

	boolean isActivated = false;
	List _dataTamp = new ArrayList();
	/**
	 * Kept in descending order by checkedPosition, so validateDelete removes higher indices first
	 * and never shifts an index it has yet to remove.
	 */
	List<Integer> _positionChecked = new ArrayList<Integer>();

	public AFAnimatedGridAdapter(Context c, List<T> dataItems, Class<?> classItem) {
		super(c, dataItems, classItem);
	}

	public void updateModel(List<T> dataItem) {
		_dataItems = dataItem;
		notifyDataSetChanged();
	}

	public void deleteItem(int itemIndex) {
		_dataItems.remove(itemIndex);
	}

	public void deleteTamporarily(int itemIndex) {
		// Inserting at the front makes cancelDelete restore the newest removal first, which
		// rebuilds the original indices. Removing index 0 twice from [a,b,c] stores (0,b) ahead of
		// (0,a), and restoring gives [b,c] and then [a,b,c].
		_dataTamp.add(0, new tampElement(itemIndex, _dataItems.get(itemIndex)));
		_dataItems.remove(itemIndex);
	}

	public void swapItems(int itemIndex, int itemIndex2) {
		Collections.swap(_dataItems, itemIndex, itemIndex2);
	}

	public void cancelDelete() {
		for (Object object : _dataTamp) {
			_dataItems.add(((tampElement) object)._position, ((tampElement) object)._data);
		}

		_dataTamp.clear();
		_positionChecked.clear();
		notifyDataSetChanged();
	}

	/**
	 * Restores the first pending item saved at this index and returns its view, or returns null if
	 * no pending item matches.
	 */
	public View getViewRecycled(int position, View convertView, ViewGroup parent) {
		View result = null;
		tampElement currentElement = null;

		for (Object data : _dataTamp) {
			if (((tampElement) data)._position == position) {
				currentElement = (tampElement) data;
				break;
			}
		}

		if (currentElement != null) {
			_dataTamp.remove(currentElement);
			_dataItems.add(currentElement._position, currentElement._data);
			result = getView(position, convertView, parent);
		}

		return result;
	}

	public void validateDelete() {
		_dataTamp.clear();
		for (Integer in : _positionChecked) {
	        if(_dataItems.size() > in) {
	        	deleteItem(in);
	        }
		}
		_positionChecked.clear();
	}

	// Use to fill Basic UI
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View issue = super.getView(position, convertView, parent);
		if (issue instanceof Checkable) {
			((Checkable) issue).setChecked(_positionChecked.contains(position));
		}

		return issue;
	}

	public int[] getPositionToRecycled() {
		int[] resultTab = new int[_dataTamp.size()];
		int i = 0;
		for (Object data : _dataTamp) {
			resultTab[i] = ((tampElement) data)._position;
			i++;
		}

		return resultTab;
	}

	public void checkedPosition(int position) {
		int i = 0;
		// Inserts before the first entry that is not greater than position: with [7,3], adding 5
		// gives [7,5,3].
		while(i < _positionChecked.size() && position < _positionChecked.get(i)) {
			i++;
		}
		
		_positionChecked.add(i,position);
	}

	public void selectAllItems() {
		for (int i = getCount() - 1; i > -1; i--) {
			_positionChecked.add(i);
		}

		notifyDataSetChanged();
	}

	/**
	 * The Integer type makes List.remove(Object) drop the first equal value, not the entry at that
	 * index.
	 */
	public void uncheckedPosition(Integer position) {
		_positionChecked.remove(position);
	}
	
	
	public int[] getCheckedElement() {
		int[] positions = new int[_positionChecked.size()];
		for(int i=0; i != _positionChecked.size(); i++){
			positions[i] = _positionChecked.get(i);
		}
		return positions;
	}


	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

	public boolean isAllItemSelected() {
		// True once there are at least as many checked entries as items, including when both are
		// zero.
		return _positionChecked.size() >= this._dataItems.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
