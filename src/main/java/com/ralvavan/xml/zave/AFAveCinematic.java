package com.ralvavan.xml.zave;

import java.util.Vector;

/**
 * The reading order of one device: its pages, in the order they are shown. A comic keeps one
 * cinematic per device id (see AFAveComic.addCinematic).
 */
public class AFAveCinematic {
	public Vector<AFAvePage> pages;

	public AFAveCinematic() {
		pages = new Vector<AFAvePage>();
	}

	public void addPage(AFAvePage page) {
		if (page != null) {
			pages.add(page);
		}
	}

	public int pageCount() {
		return pages.size();
	}

	/**
	 * An index out of range returns null instead of throwing.
	 */
	public AFAvePage pageAtIndex(int pageIndex) {
		return pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex) : null;
	}

	public String toString() {
		return "\n cinematic pages:\n " + pages.toString();
	}
}
