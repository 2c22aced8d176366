package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Listener of the customisation of an annotation (colour, note, deletion).
 */
public interface AnnotationCustomisationListener {
}
