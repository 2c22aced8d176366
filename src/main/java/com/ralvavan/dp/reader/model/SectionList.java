package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The printed issue's sections, each naming the article it starts. Locations given by section
 * (links from outside the reader) are mapped to article locations.
 */
public class SectionList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<String> _articleIndexes = new ArrayList<String>();

	/**
	 * @return a page location whose section number is replaced by its article index; other
	 *         locations, and sections not listed, unchanged.
	 */
	public ReaderLocation mapGoToLocation(ReaderLocation location)
	{
		if (location instanceof PagePositionLocation)
		{
			PagePositionLocation page = (PagePositionLocation) location;
			if (page.isSectionEnabled() && page.getNumSection() >= 0 && page.getNumSection() < _articleIndexes.size())
				return new PagePositionLocation(Integer.parseInt(_articleIndexes.get(page.getNumSection()).trim()), page.getNumSpread(), page.getNumPage());
		}
		return location;
	}
}
