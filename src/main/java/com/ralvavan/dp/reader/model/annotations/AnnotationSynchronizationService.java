/*
 * Wires annotation synchronization from settings by creating a SynchronizationServiceFactory
 * through reflection from a configured class name. It then asks that factory for remote and local
 * entity sets and joins them in a SynchronizationManager. If any step fails, the synchronizer
 * stays null and both public methods do nothing.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;

import java.lang.reflect.Constructor;

public class AnnotationSynchronizationService {

	protected SynchronizationManager _annotationSynchronizer;
	protected SynchronizationServiceFactory _factory;

	public AnnotationSynchronizationService(Context context, AnnotationsSettings synchSettings) {
		// The class needs a no-argument constructor and must implement
		// SynchronizationServiceFactory. A missing class, a failing constructor or a failed cast
		// is printed and leaves _factory null.
		try {
			if (synchSettings.getSynchServiceClassName() != null) {
				Class<?> clazz = Class.forName(synchSettings.getSynchServiceClassName());
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				Object instance = constructor.newInstance();
				_factory = (SynchronizationServiceFactory) instance;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (_factory != null) {
			IAnnotationsEntities distantEntities = _factory.createDistantAnnotationsEntities(context,
					synchSettings.getDistantSettings());
			IAnnotationsEntities localEntities = _factory.createLocalAnnotationsEntities(context,
					synchSettings.getLocalSettings());

			// Both entity sets are required; if either is null, no synchronizer is created.
			if (distantEntities != null && localEntities != null) {
				_annotationSynchronizer = new SynchronizationManager(distantEntities, localEntities);
			}
		}
	}

	public void synchronize(String userId, String appId) {
		if (_annotationSynchronizer != null) {
			_annotationSynchronizer.synchronize(userId, appId);
		}
	}

	/**
	 * Returns false when no synchronizer could be built.
	 */
	public boolean hasDistantChanges(String userId, String appId) {
		boolean res = false;
		if (_annotationSynchronizer != null) {
			res = _annotationSynchronizer.hasDistantChanges(userId, appId);
		}

		return res;
	}
}
