/*
 * Keeps the load state of one layout element's content, starting at NotLoaded, and the memory size
 * that content uses, both set from outside through plain setters.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Load state and memory use of one layout element's content.
 */
public class Status implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum LoadState
	{
		NotLoaded, Loading, Loaded, Error
	}

	private LoadState _loadState = LoadState.NotLoaded;
	private long _memorySize;

	public LoadState getLoadState()
	{
		return _loadState;
	}

	public void setLoadState(LoadState loadState)
	{
		_loadState = loadState;
	}

	public long getMemorySize()
	{
		return _memorySize;
	}

	public void setMemorySize(long memorySize)
	{
		_memorySize = memorySize;
	}
}
