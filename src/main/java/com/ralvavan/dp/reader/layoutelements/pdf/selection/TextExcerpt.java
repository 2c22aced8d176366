package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * A range of the text of a page: first and last character index (both included) and its text.
 */
public class TextExcerpt {

	protected int _startIndex;
	protected int _endIndex;
	protected String _excerpt;

	public TextExcerpt(int startIndex, int endIndex, String excerpt) {
		_startIndex = startIndex;
		_endIndex = endIndex;
		_excerpt = excerpt;
	}

	public int getStartIndex() {
		return _startIndex;
	}

	public int getEndIndex() {
		return _endIndex;
	}

	public int getLength() {
		return _endIndex - _startIndex + 1;
	}

	public String getExcerpt() {
		return _excerpt;
	}

	public void setExcerpt(String excerpt) {
		_excerpt = excerpt;
	}

	public boolean isValid() {
		return _startIndex >= 0 && _endIndex >= _startIndex;
	}
}
