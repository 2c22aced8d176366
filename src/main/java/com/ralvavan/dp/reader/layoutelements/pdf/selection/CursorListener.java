package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Told when a selection handle is grabbed or released.
 */
public interface CursorListener {

	void onCursorSelected(SimpleCursorManager manager);

	void onCursorLostFocus(SimpleCursorManager manager);
}
