package com.ralvavan.dp.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A guided reading path through scenes of a spread. Type "730" is smart zooming.
 */
public class ReadingMotion implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _type = "";
	private List<ReadingZone> _readingZones = new ArrayList<ReadingZone>();

	public String getType()
	{
		return _type;
	}

	public List<ReadingZone> getReadingZones()
	{
		return _readingZones;
	}
}
