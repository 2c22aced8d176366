/*
 * Reconciles two annotation stores for one user and app by comparing, reference by reference, the
 * last-change dates held in each store's ReferenceCachesRepository. synchronize merges both date
 * maps and skips the references whose dates match. For each other reference it loads both sides'
 * annotations keyed by id, copies the newer version each way, then writes the larger date to both
 * stores. hasDistantChanges reads the same date maps only to tell whether the distant store is
 * ahead. A missing date counts as 0.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Synchronizes a user's annotations of an app between a distant and a local store. For each issue
 * (reference) whose last change dates differ, the newer version of each annotation (deleted ones
 * included) is written to the other store, and both stores get the newest date.
 */
public class SynchronizationManager {
	private final IAnnotationsEntities _distant;
	private final IAnnotationsEntities _local;

	public SynchronizationManager(IAnnotationsEntities distant, IAnnotationsEntities local) {
		_distant = distant;
		_local = local;
	}

	/**
	 * Wraps a WHERE clause with ? placeholders and its parameters, in order, as the ObjectCriteria
	 * the repositories take.
	 */
	private static ObjectCriteria criteria(final String conditions, final String... params) {
		return new ObjectCriteria() {
			@Override
			public String getStringConditions() {
				return conditions;
			}

			@Override
			public String[] getParams() {
				return params;
			}
		};
	}

	/**
	 * Maps each reference id to its last change date in that store, reading a null date as 0 so
	 * later comparisons never unbox null.
	 */
	private static Map<String, Long> dates(IAnnotationsEntities entities, String userId, String appId) {
		Map<String, Long> dates = new HashMap<String, Long>();
		for (ReferenceCaches cache : entities.getReferenceCachesRepository().find(criteria("app_id=? and user_id=?", appId, userId)))
			dates.put(cache.getRefId(), cache.getModificationDate() != null ? cache.getModificationDate() : 0L);
		return dates;
	}

	/**
	 * Returns true at the first reference the local store lacks or dates earlier; references that
	 * are only local or newer locally are ignored. For example, distant 200 against local 150
	 * gives true, and 150 against 200 gives false.
	 */
	public boolean hasDistantChanges(String userId, String appId) {
		Map<String, Long> local = dates(_local, userId, appId);
		for (Map.Entry<String, Long> distant : dates(_distant, userId, appId).entrySet()) {
			Long localDate = local.get(distant.getKey());
			if (localDate == null || distant.getValue() > localDate)
				return true;
		}
		return false;
	}

	public void synchronize(String userId, String appId) {
		Map<String, Long> distantDates = dates(_distant, userId, appId);
		Map<String, Long> localDates = dates(_local, userId, appId);
		Set<String> references = new HashSet<String>(distantDates.keySet());
		references.addAll(localDates.keySet());

		for (String refId : references) {
			Long distantDate = distantDates.get(refId);
			Long localDate = localDates.get(refId);
			// A reference is skipped only when both stores hold it with the same date; one present
			// in just one store has a null date on the other side and goes through.
			if (distantDate != null && distantDate.equals(localDate))
				continue;

			Map<String, IAnnotation> distant = byId(_distant, refId, userId);
			Map<String, IAnnotation> local = byId(_local, refId, userId);
			// Both copies compare against the maps read before either copy. An annotation newer on
			// one side is written to the other side and never back, and equal dates are written
			// nowhere.
			copyNewer(distant, local, _local);
			copyNewer(local, distant, _distant);

			// Both stores get the larger of the two reference dates, not of the annotation dates;
			// for example, distant 300 with local missing gives 300 on both.
			long newest = Math.max(distantDate != null ? distantDate : 0L, localDate != null ? localDate : 0L);
			ReferenceCaches cache = new ReferenceCaches();
			cache.setAppId(appId);
			cache.setUserId(userId);
			cache.setRefId(refId);
			cache.setModificationDate(newest);
			_distant.getReferenceCachesRepository().save(cache);
			_local.getReferenceCachesRepository().save(cache);
		}
	}

	private static Map<String, IAnnotation> byId(IAnnotationsEntities entities, String refId, String userId) {
		Map<String, IAnnotation> result = new HashMap<String, IAnnotation>();
		List<IAnnotation> annotations = entities.getAnnotationRepository().find(criteria("ref_id=? and user_id=?", refId, userId));
		for (IAnnotation annotation : annotations)
			result.put(annotation.getId(), annotation);
		return result;
	}

	/**
	 * Saves into the target store each annotation of from that it lacks or holds in an older version.
	 */
	private static void copyNewer(Map<String, IAnnotation> from, Map<String, IAnnotation> to, IAnnotationsEntities target) {
		for (IAnnotation annotation : from.values()) {
			IAnnotation other = to.get(annotation.getId());
			if (other == null || date(annotation) > date(other))
				target.getAnnotationRepository().save(annotation);
		}
	}

	private static long date(IAnnotation annotation) {
		return annotation.getModificationDate() != null ? annotation.getModificationDate() : 0L;
	}
}
