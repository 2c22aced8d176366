package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Runs of text (segments) that the PDF library finds in a rect of a page.
 */
public class SegmentHelper {

	/** A run of characters: index of its first character and its length. */
	public static class Segment {

		public int index;
		public int length;

		public Segment() {
		}

		public int getIndex() {
			return index;
		}

		public int getLength() {
			return length;
		}
	}
}
