package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

/**
 * Annotation drawn over a PDF page.
 */
public abstract class Annotation extends com.ralvavan.dp.reader.model.annotations.Annotation {

	public Annotation(AnnotationTypeEnum type) {
		super(type);
	}

	public abstract void draw(Canvas canvas);

	/**
	 * Computes what the annotation needs to be drawn in its current context.
	 *
	 * @return false when it cannot be computed (e.g. the page's text is not ready)
	 */
	public abstract boolean compute(boolean refresh);
}
