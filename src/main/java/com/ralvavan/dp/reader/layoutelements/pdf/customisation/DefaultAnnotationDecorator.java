/*
 * Wraps a text annotation without drawing anything over it. The wrapped annotation keeps its
 * rects, and the wrapper takes its stored fields and the colour of the options.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

/**
 * Decorator that adds no drawing to the annotation it wraps.
 */
public class DefaultAnnotationDecorator extends FoxitAnnotationDecorator {

	/**
	 * The type is always NOTE, whatever type the wrapped annotation has.
	 */
	public DefaultAnnotationDecorator(PDFTextAnnotation decorated, PDFTextHelper helper, AnnotationDrawOptions option) {
		super(decorated, helper, option, AnnotationTypeEnum.NOTE);
	}
}
