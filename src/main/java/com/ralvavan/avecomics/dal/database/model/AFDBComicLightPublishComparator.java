/*
 * Sorts comics newest first by begin publishing date; equal dates return 0. Comparing with > and <
 * avoids overflow from long subtraction.
 */
package com.ralvavan.avecomics.dal.database.model;

import java.util.Comparator;

class AFDBComicLightPublishComparator implements Comparator<AFDBComicLight> 
{
	public int compare(AFDBComicLight comic1, AFDBComicLight comic2)
	{
		return (comic1.getBeginDatePublishing() > comic2.getBeginDatePublishing()) ? -1 : (comic1.getBeginDatePublishing() < comic2.getBeginDatePublishing()) ? 1 : 0;
	}
}
