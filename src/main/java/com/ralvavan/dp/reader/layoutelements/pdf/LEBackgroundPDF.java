package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.DocumentPage;

/**
 * A PDF page shown as the background of a page of the document.
 */
public class LEBackgroundPDF extends AbsLEPDF {

	public LEBackgroundPDF(Context context) {
		super(context);
	}

	/** Highlights the occurrences of the text on the page (none: removes the highlights). */
	public void highlightText(String text) {
		if (_documentPage != null) {
			_documentPage.highlightText(text);
		}
	}

	/** Drops the tiles kept for all PDF pages (when the reader closes). */
	public static void release() {
		DocumentPage.release();
	}
}
