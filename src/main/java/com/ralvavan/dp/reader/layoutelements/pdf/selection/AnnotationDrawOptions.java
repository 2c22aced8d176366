package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Paint;

/**
 * How an annotation of text is drawn.
 */
public class AnnotationDrawOptions {

	private final Paint _paint;

	public AnnotationDrawOptions(Paint paint) {
		_paint = paint;
	}

	public Paint getPaint() {
		return _paint;
	}
}
