package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * Event (through DispatchListenersManager): an annotation of a PDF page was deleted.
 */
public interface OnAnnotationsRefreshedRequest {

	void OnAnnotationsDeleted(IAnnotation annotation);
}
