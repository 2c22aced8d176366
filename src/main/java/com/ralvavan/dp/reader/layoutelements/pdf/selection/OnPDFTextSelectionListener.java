package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.List;

/**
 * Told of the steps of a text selection.
 */
public interface OnPDFTextSelectionListener {

	void onStateChanged(List<SelectionDetector.SelectingState> history, SelectionDetector.SelectingState newState);

	/** The selection changes (while the finger moves). */
	void onSelection(TextExcerpt currentSelection);

	/** The selection is done (finger lifted). */
	void onSelected(TextExcerpt currentSelection);
}
