package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the elements that hold pages of their own; the reader registers its sub-layout
 * listeners on each one (see LESubLayoutVisitor).
 */
public abstract class LESubLayout extends LayoutElement<LayoutElementDescription> {

	/** Listener of the events of a sub-layout. */
	public interface SubLayoutEventListener {
	}

	protected final List<SubLayoutEventListener> _subLayoutListeners = new ArrayList<SubLayoutEventListener>();

	public LESubLayout(Context context) {
		super(context);
	}

	public void addSubLayoutListener(SubLayoutEventListener listener) {
		if (!_subLayoutListeners.contains(listener)) {
			_subLayoutListeners.add(listener);
		}
	}
}
