/*
 * Sorts comics by title in case-sensitive String order, placing null titles after all non-null
 * titles; two nulls compare equal.
 */
package com.ralvavan.avecomics.dal.database.model;

import java.util.Comparator;

class AFDBComicLightTitleComparator implements Comparator<AFDBComicLight> 
{
	public int compare(AFDBComicLight comic1, AFDBComicLight comic2)
	{
		return (comic1.getTitle() == null) ? ((comic2.getTitle() == null) ? 0 : 1) : (comic2.getTitle() == null) ? -1 : comic1.getTitle().compareTo(comic2.getTitle());
	}
}
