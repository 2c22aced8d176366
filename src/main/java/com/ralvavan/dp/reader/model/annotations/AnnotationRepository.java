package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.List;

/**
 * Where annotations are kept.
 */
public interface AnnotationRepository {
	List<IAnnotation> find(ObjectCriteria criteria);

	/**
	 * Inserts the annotation, or replaces the one with the same id.
	 */
	void save(IAnnotation annotation);
}
