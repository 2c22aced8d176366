package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import java.io.Serializable;

/**
 * Makes the two stores annotations are synchronized between. The host names its implementation
 * (public, no-argument constructor) in the annotation settings.
 */
public interface SynchronizationServiceFactory {
	IAnnotationsEntities createDistantAnnotationsEntities(Context context, Serializable distantSettings);

	IAnnotationsEntities createLocalAnnotationsEntities(Context context, Serializable localSettings);
}
