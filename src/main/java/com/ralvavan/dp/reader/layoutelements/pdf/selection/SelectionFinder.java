package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

/**
 * Finds the character a selection handle points at.
 */
public interface SelectionFinder {

	/**
	 * @return the index of the character at the device position for a selection growing in the
	 *         direction, or -1
	 */
	int getIndex(TextExcerpt excerpt, PointF devicePosition, PDFTextSelector.SelectionDirection direction,
			PDFTextHelper helper);
}
