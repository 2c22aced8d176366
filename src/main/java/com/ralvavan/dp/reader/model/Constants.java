/*
 * Value types Point, Size and Rect store floats, and a Rect is an origin plus a size rather than
 * two corners. Also holds the document enumerations and two string helpers, for colour order and
 * boolean flags.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * Geometry and enumerations shared by the document model.
 */
public class Constants
{
	public enum AVEDocumentType
	{
		AVEDocumentTypePdf, AVEDocumentTypeMag
	}

	public enum PageCaptionSummary
	{
		PageIndex, PageName
	}

	public enum PageDisplay
	{
		PageDisplayDefault, PageDisplayFit, PageDisplayFill
	}

	public enum FileSourceType
	{
		File, Folder
	}

	public static class Point implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public float x;
		public float y;

		public Point()
		{
		}

		public Point(double x, double y)
		{
			// The double arguments are narrowed to float.
			this.x = (float) x;
			this.y = (float) y;
		}
	}

	public static class Size implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public float width;
		public float height;

		public Size()
		{
		}

		public Size(double width, double height)
		{
			this.width = (float) width;
			this.height = (float) height;
		}
	}

	public static class Rect implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * A default Rect has zero size at (0,0), so isEmpty is true for it.
		 */
		public Point origin = new Point();
		public Size size = new Size();

		public Rect()
		{
		}

		public Rect(double x, double y, double width, double height)
		{
			origin = new Point(x, y);
			size = new Size(width, height);
		}

		public boolean isIntersect(Rect other)
		{
			// Strict comparisons mean rects that only share an edge do not intersect. E.g.
			// (0,0,10,10) and (10,0,5,5): 10 < 10 fails, so the result is false. A null rect gives
			// false.
			return other != null && origin.x < other.origin.x + other.size.width && other.origin.x < origin.x + size.width
					&& origin.y < other.origin.y + other.size.height && other.origin.y < origin.y + size.height;
		}

		public boolean contains(Point p)
		{
			// Edges are inclusive, so (10,10) lies inside (0,0,10,10). A null point gives false.
			return p != null && p.x >= origin.x && p.x <= origin.x + size.width && p.y >= origin.y && p.y <= origin.y + size.height;
		}

		public boolean isEmpty()
		{
			// A zero or negative width or height counts as empty.
			return size.width <= 0 || size.height <= 0;
		}

		public Point getCenter()
		{
			return new Point(origin.x + size.width / 2, origin.y + size.height / 2);
		}

		public RectF toRectF()
		{
			return new RectF(origin.x, origin.y, origin.x + size.width, origin.y + size.height);
		}
	}

	/**
	 * "#RRGGBBAA" (or "RRGGBBAA") to "#AARRGGBB"; shorter values only get their "#".
	 */
	public static String RGBAtoARGB(String rgba)
	{
		if (rgba == null)
			return null;
		String hex = rgba.startsWith("#") ? rgba.substring(1) : rgba;
		// The last two hex digits move to the front, e.g. "#11223344" becomes "#44112233".
		if (hex.length() == 8)
			return "#" + hex.substring(6) + hex.substring(0, 6);
		return "#" + hex;
	}

	/**
	 * "true", "yes" and "1" (any case) are true; anything else, null included, is false.
	 */
	public static boolean parseBoolean(String value)
	{
		// Surrounding whitespace is trimmed first, so " Yes " is true.
		return value != null && ("true".equalsIgnoreCase(value.trim()) || "yes".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
	}

	public static RectF convertToAndroidRect(Rect rect)
	{
		// A null rect throws NullPointerException here.
		return rect.toRectF();
	}
}
