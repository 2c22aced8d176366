/*
 * Wraps text annotations in a highlight decorator and supplies the default paint for it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.graphics.Paint;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;

/**
 * Adds drawings to text annotations.
 */
public class AnnotationEnhancer {

	/** Translucent yellow. */
	private static final int DEFAULT_HIGHLIGHT_COLOR = 0x66FFEB3B;

	/**
	 * Each call makes a new Paint: an anti-aliased translucent yellow fill. Changing it therefore
	 * affects only the options it was given to.
	 */
	public AnnotationDrawOptions getDefaultOptions() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(DEFAULT_HIGHLIGHT_COLOR);
		return new AnnotationDrawOptions(paint);
	}

	/**
	 * @return the annotation highlighted (itself when it already is)
	 */
	public PDFTextAnnotation hilghlight(PDFTextAnnotation annotation, PDFTextHelper helper, AnnotationDrawOptions options) {
		// has() searches the whole decorator chain, so an annotation already highlighted at any
		// depth is not wrapped twice. Null is returned unchanged.
		if (annotation == null || annotation.has(FoxitTextHighlight.class)) {
			return annotation;
		}
		return new FoxitTextHighlight(annotation, helper, options);
	}
}
