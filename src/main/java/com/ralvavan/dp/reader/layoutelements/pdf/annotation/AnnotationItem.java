package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * Row of a list of annotations: the annotation, the preview of its page and the page's label.
 */
public class AnnotationItem {

	private final IAnnotation _annotation;
	private final String _previewPath;
	private final String _pageNumber;

	public AnnotationItem(IAnnotation annotation, String previewPath, String pageNumber) {
		_annotation = annotation;
		_previewPath = previewPath;
		_pageNumber = pageNumber;
	}

	public IAnnotation getAnnotation() {
		return _annotation;
	}

	public String getPreviewPath() {
		return _previewPath;
	}

	public String getPageNumber() {
		return _pageNumber;
	}
}
