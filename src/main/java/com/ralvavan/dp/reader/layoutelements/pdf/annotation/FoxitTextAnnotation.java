package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

/**
 * Text annotation over the text layer of the PDF library; drawn by its decorators.
 */
public class FoxitTextAnnotation extends PDFTextAnnotation {

	public FoxitTextAnnotation(TextExcerpt excerpt, DisplayContext context, PDFTextHelper helper) {
		super(excerpt, context, helper, AnnotationTypeEnum.NOTE);
	}
}
