package com.ralvavan.dp.reader.model.annotations;

/**
 * A store of annotations (on the device, or distant).
 */
public interface IAnnotationsEntities {
	AnnotationRepository getAnnotationRepository();

	ReferenceCachesRepository getReferenceCachesRepository();
}
