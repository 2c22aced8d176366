package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.List;

/**
 * Where the last change dates of the references are kept.
 */
public interface ReferenceCachesRepository {
	List<ReferenceCaches> find(ObjectCriteria criteria);

	/**
	 * Inserts the entry, or replaces the one of the same app, user and reference.
	 */
	void save(ReferenceCaches referenceCaches);
}
