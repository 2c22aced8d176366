/*
 * Exposes the device database as the two repositories. Each getter builds a new anonymous
 * repository whose find and save pass straight to the shared AnnotationDataBridge, so every
 * repository returned reads and writes the same database.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.List;

/**
 * The annotation store on the device, through its database.
 */
public class AnnotationsEntities implements IAnnotationsEntities {
	private final AnnotationDataBridge _db;

	public AnnotationsEntities(AnnotationDataBridge db) {
		_db = db;
	}

	@Override
	public AnnotationRepository getAnnotationRepository() {
		// The repository holds no state but the bridge, so a fresh instance per call costs little
		// and any two behave alike.
		return new AnnotationRepository() {
			@Override
			public List<IAnnotation> find(ObjectCriteria criteria) {
				return _db.findAnnotations(criteria);
			}

			@Override
			public void save(IAnnotation annotation) {
				_db.saveAnnotation(annotation);
			}
		};
	}

	@Override
	public ReferenceCachesRepository getReferenceCachesRepository() {
		return new ReferenceCachesRepository() {
			@Override
			public List<ReferenceCaches> find(ObjectCriteria criteria) {
				return _db.findReferenceCaches(criteria);
			}

			@Override
			public void save(ReferenceCaches referenceCaches) {
				_db.saveReferenceCaches(referenceCaches);
			}
		};
	}
}
