package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * Told what the user did with a selection.
 */
public interface SelectionCustomisationListener {

	void deleted(Annotation annotation);

	void copied();

	void customized();

	void closed(Annotation annotation);

	void saved(Annotation annotation, Boolean saved);
}
