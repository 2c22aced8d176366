package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens a tree into list rows: the top level, plus the children of every expanded item right
 * under it. {@link #getItem(int)} gives the model of the row.
 */
public class TreeGlueAdapter extends BaseAdapter {

	/** A shown row: an item of a level, and its children's rows while it is expanded. */
	private static class Node {
		final ITreeAdapter adapter;
		final int position;
		List<Node> children;

		Node(ITreeAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}
	}

	private final List<Node> _rows = new ArrayList<Node>();

	public TreeGlueAdapter(ITreeAdapter root) {
		if (root != null)
			_rows.addAll(nodesOf(root));
	}

	private static List<Node> nodesOf(ITreeAdapter adapter) {
		List<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < adapter.getCount(); i++)
			nodes.add(new Node(adapter, i));
		return nodes;
	}

	public boolean isExpanded(int position) {
		return _rows.get(position).children != null;
	}

	/**
	 * Shows or hides the children of the row; a row without children stays as it is.
	 *
	 * @return the number of rows added (positive) or removed (negative)
	 */
	public int toggle(int position) {
		Node node = _rows.get(position);
		int changed = 0;
		if (node.children != null) {
			changed = -countShown(node);
			_rows.subList(position + 1, position + 1 - changed).clear();
			node.children = null;
		} else {
			ITreeAdapter child = node.adapter.getChildAdapter(node.position, node.adapter.getDepth() + 1);
			if (child != null && child.getCount() > 0) {
				node.children = nodesOf(child);
				_rows.addAll(position + 1, node.children);
				changed = node.children.size();
			}
		}
		if (changed != 0)
			notifyDataSetChanged();
		return changed;
	}

	private static int countShown(Node node) {
		int count = 0;
		if (node.children != null)
			for (Node child : node.children)
				count += 1 + countShown(child);
		return count;
	}

	@Override
	public int getCount() {
		return _rows.size();
	}

	@Override
	public Object getItem(int position) {
		Node node = _rows.get(position);
		return node.adapter.getItem(node.position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = _rows.get(position);
		return node.adapter.getView(position, node.position, convertView, parent);
	}
}
