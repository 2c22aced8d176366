/*
 * Grows a text selection on one page from touch positions. With no current excerpt it falls back
 * to the word under the position. Otherwise it asks each finder in order for a character index and
 * keeps the first one that is not negative. That index replaces the moving end of the excerpt,
 * while the other end stays fixed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import java.util.List;

/**
 * Text selector over the text layer of the PDF library.
 */
public class FoxitTextSelector extends PDFTextSelector {

	private final PDFTextHelper _helper;

	public FoxitTextSelector(PDFTextHelper helper, List<SelectionFinder> finders) {
		_helper = helper;
		if (finders != null) {
			_finders.addAll(finders);
		}
	}

	@Override
	public TextExcerpt selectWord(PointF devicePosition) {
		// The position is copied, so the helper never holds the caller's point.
		return _helper.getWord(new PointF(devicePosition.x, devicePosition.y));
	}

	@Override
	public TextExcerpt expand(TextExcerpt current, PointF devicePosition, SelectionDirection direction) {
		if (current == null) {
			return selectWord(devicePosition);
		}
		int index = -1;
		for (SelectionFinder finder : _finders) {
			index = finder.getIndex(current, new PointF(devicePosition.x, devicePosition.y), direction, _helper);
			if (index >= 0) {
				break;
			}
		}
		// With no finders, or when none of them finds a character, the selection stays as it was.
		if (index < 0) {
			return current;
		}
		// Example: excerpt 10..14 moving FORWARD to index 20 gives 10..20. Moving BACKWARD to
		// index 3 gives 3..14.
		int start = direction == SelectionDirection.FORWARD ? current.getStartIndex() : index;
		int end = direction == SelectionDirection.FORWARD ? index : current.getEndIndex();
		// A handle dragged past the other end would reverse the range, so the current excerpt is
		// kept instead.
		if (end < start) {
			return current;
		}
		// Both indices are included, so the length is end - start + 1. For 10..20 that asks for 11
		// characters.
		return new FoxitTextExcerpt(start, end, _helper.getText(start, end - start + 1));
	}
}
