package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Told when the PDF page of a display context is open and its text ready.
 */
public interface ContextLoadedListener {

	void onContextLoaded(DisplayContext context);
}
