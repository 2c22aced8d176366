package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Text excerpt of a page of the PDF library.
 */
public class FoxitTextExcerpt extends TextExcerpt {

	public FoxitTextExcerpt(int startIndex, int endIndex, String excerpt) {
		super(startIndex, endIndex, excerpt);
	}
}
