/*
 * Contract for the text layer that FoxitTextSelector and the SelectionFinder implementations
 * query. It covers text by index, hits by position in device or page coordinates, word and line
 * bounds, and geometry of excerpts. It also covers a display context that can be pushed, popped
 * and checked for readiness.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Text layer of the PDF page of the current display context: text, characters at positions,
 * words, lines, rects of excerpts, and page <-> device coordinates.
 */
public interface PDFTextHelper {

	/**
	 * FoxitTextSelector passes the length as end - start + 1, because excerpt indices include both
	 * ends.
	 */
	String getText(int startIndex, int length);

	String getFullText();

	String getFullText(boolean refresh);

	int getCharIndex(PointF position);

	int getCharIndex(PointF position, int xTolerance, int yTolerance);

	Character getCharAtPos(int index);

	Character getCharAtPos(PointF position);

	TextExcerpt getWord(int index);

	/**
	 * FoxitTextSelector.selectWord uses this with the device position of a long press. A null
	 * result leaves the selection unchanged.
	 */
	TextExcerpt getWord(PointF position);

	int getTextLength();

	int getLineLastIndexFor(int index);

	int getLineStartIndexFor(int index);

	TextExcerpt getExcerpt(PointF firstCharPosition, PointF lastCharPosition);

	RectF[] getExcerptSurroundingRectF(TextExcerpt selection);

	SegmentHelper.Segment[] getSegments(Rect r);

	void copyToClipboard(Context context, TextExcerpt excerpt);

	RectF convertRectFFromDeviceToPage(RectF rectF);

	RectF convertRectFFromPageToDevice(RectF rectF);

	PointF convertFromPDFToDevicePosition(PointF pdfPosition);

	PointF convertFromDeviceToPDFPosition(PointF devicePosition);

	RectF getCharBox(int index);

	int getDeviceWidth();

	int getDeviceHeight();

	int getPageNumber();

	DisplayContext pushContext(DisplayContext dc);

	DisplayContext popContext();

	DisplayContext getDisplayContext();

	boolean isReady(DisplayContext context);
}
