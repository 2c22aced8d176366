package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * Told when a selection is ready to be customised and when it ends.
 */
public interface SelectionStageListener {

	void onCustomiseSelection(Annotation annotationToCustomise);

	void onEndSelection();
}
