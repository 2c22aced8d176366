package com.ralvavan.dp.reader.model.annotations.settings;

import java.io.Serializable;

/**
 * Annotation synchronization settings the host hands to the reader: the class of its
 * SynchronizationServiceFactory and the settings of each store.
 */
public class AnnotationsSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String _synchServiceClassName;
	private final Serializable _distantSettings;
	private final Serializable _localSettings;

	public AnnotationsSettings(String synchServiceClassName, Serializable distantSettings, Serializable localSettings)
	{
		_synchServiceClassName = synchServiceClassName;
		_distantSettings = distantSettings;
		_localSettings = localSettings;
	}

	public String getSynchServiceClassName()
	{
		return _synchServiceClassName;
	}

	public Serializable getDistantSettings()
	{
		return _distantSettings;
	}

	public Serializable getLocalSettings()
	{
		return _localSettings;
	}
}
