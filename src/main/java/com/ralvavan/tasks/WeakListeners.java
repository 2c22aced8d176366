package com.ralvavan.tasks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners held weakly: a listener that nobody else keeps is dropped. Callers keep their
 * listeners in fields.
 */
class WeakListeners<L> {

	private final List<WeakReference<L>> _refs = new ArrayList<WeakReference<L>>();

	synchronized void add(L listener) {
		if (listener != null && !contains(listener))
			_refs.add(new WeakReference<L>(listener));
	}

	synchronized void remove(L listener) {
		for (Iterator<WeakReference<L>> it = _refs.iterator(); it.hasNext();) {
			L l = it.next().get();
			if (l == null || l == listener)
				it.remove();
		}
	}

	/**
	 * @return the live listeners, copied so that they may remove themselves while called
	 */
	synchronized List<L> get() {
		List<L> res = new ArrayList<L>();
		for (Iterator<WeakReference<L>> it = _refs.iterator(); it.hasNext();) {
			L l = it.next().get();
			if (l == null)
				it.remove();
			else
				res.add(l);
		}
		return res;
	}

	private boolean contains(L listener) {
		for (WeakReference<L> ref : _refs) {
			if (ref.get() == listener)
				return true;
		}
		return false;
	}
}
