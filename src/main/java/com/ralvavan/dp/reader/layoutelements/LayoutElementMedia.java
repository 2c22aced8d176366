package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the layout elements that play media; the reader registers its media listeners on each
 * one (see LayoutElementMediaVisitor).
 */
public abstract class LayoutElementMedia<T extends LayoutElementDescription> extends LayoutElement<T> {

	/** Listener of the media events of an element. */
	public interface MediaEventListener {
	}

	protected final List<MediaEventListener> _mediaEventListeners = new ArrayList<MediaEventListener>();

	public LayoutElementMedia(Context context) {
		super(context);
	}

	public void addMediaEventListener(MediaEventListener listener) {
		if (!_mediaEventListeners.contains(listener)) {
			_mediaEventListeners.add(listener);
		}
	}
}
