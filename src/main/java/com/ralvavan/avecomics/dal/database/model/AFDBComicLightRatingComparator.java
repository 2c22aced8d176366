/*
 * Sorts comics from highest to lowest rating; equal ratings return 0, and so does any NaN
 * comparison.
 */
package com.ralvavan.avecomics.dal.database.model;

import java.util.Comparator;

class AFDBComicLightRatingComparator implements Comparator<AFDBComicLight> 
{
	public int compare(AFDBComicLight comic1, AFDBComicLight comic2)
	{
		return (comic1.getRating() > comic2.getRating()) ? -1 : (comic1.getRating() < comic2.getRating()) ? 1 : 0;
	}
}
