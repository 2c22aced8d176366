package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Text of a page as the PDF library gives it (one code per character).
 */
public class FoxitPDFTextHolder {

	private int _charCount;
	private String _wholeText;

	public FoxitPDFTextHolder(int charCount, long[] unicodes, String wholeText) {
		_charCount = charCount;
		_wholeText = wholeText;
	}

	public void setWholeText(long[] unicodes) {
		_charCount = unicodes == null ? 0 : unicodes.length;
		StringBuilder text = new StringBuilder(_charCount);
		for (int i = 0; i < _charCount; i++) {
			text.appendCodePoint((int) unicodes[i]);
		}
		_wholeText = text.toString();
	}

	public String getWholeText() {
		return _wholeText;
	}
}
