package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns touches on a page into excerpts of its text: the word under a long press, then the
 * excerpt grown to the finger, through the finders (the first that finds a character wins).
 */
public abstract class PDFTextSelector {

	/** FORWARD keeps the start of the selection and moves its end; BACKWARD the opposite. */
	public enum SelectionDirection {
		FORWARD, BACKWARD
	}

	protected final List<SelectionFinder> _finders = new ArrayList<SelectionFinder>();
	protected DisplayContext _context;

	public void addFinder(SelectionFinder finder) {
		_finders.add(finder);
	}

	public void setContext(DisplayContext context) {
		_context = context;
	}

	/** @return the word at the position (in the page view's pixels), or null */
	public abstract TextExcerpt selectWord(PointF devicePosition);

	/** @return the excerpt grown or shrunk to the position, or the current one */
	public abstract TextExcerpt expand(TextExcerpt current, PointF devicePosition, SelectionDirection direction);
}
