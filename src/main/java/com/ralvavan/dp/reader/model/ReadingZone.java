package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * One step of a reading motion: the scene to show.
 */
public class ReadingZone implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _sceneID;

	public String getSceneID()
	{
		return _sceneID;
	}
}
