/*
 * Tests whether a point is inside a polygon by casting a ray: each edge that crosses the point's y
 * at or right of its x toggles the result.
 */
package com.ralvavan.utils.graphics;

import android.graphics.Point;

import java.util.List;

public class GraphUtils
{
	public static boolean isPointInPolygon(Point point, List<Point> vectors)
	{
		int i, j, nvert = vectors.size();
		boolean c = false;
		
		// j trails i, so every edge is visited, including the closing edge from the last vertex to
		// the first; an empty list returns false.
		for (i = 0, j = nvert - 1; i < nvert; j = i++)
		{
			if (((vectors.get(i).y >= point.y) != (vectors.get(j).y >= point.y)) && 
			    (point.x <= (double) (vectors.get(j).x - vectors.get(i).x) 
			    					* (point.y - vectors.get(i).y) 
			    					/ (vectors.get(j).y - vectors.get(i).y) 
			    			+ vectors.get(i).x))
				c = !c;
		}
		
		return c;
	}
}
