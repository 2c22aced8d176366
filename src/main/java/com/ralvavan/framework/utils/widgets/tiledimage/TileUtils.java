package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Utilitiy class for tile related work. It is used to get the tile count, the specific tile bounds and the tile rect from the computed bounds area.
 */
public class TileUtils {

	/**
	 * Get the tile count for a specific 'n-d'(1,2,3...) axis with the max pixel size and the tile size
	 * 
	 * @param maxSize
	 * @param tileSize
	 * @return
	 */
	public static int getTileCount(int maxSize, int tileSize) {
		// Ceiling division; tileSize must not be zero, e.g. 1000 and 256 give 3 + 1 = 4 tiles.
		return maxSize / tileSize + (maxSize % tileSize == 0 ? 0 : 1);
	}

	/**
	 * Get the specific positions for the tile with tile location x/y.
	 * 
	 * @param out
	 * @param tileSize
	 * @param x
	 * @param y
	 * @param sourceWidth
	 * @param sourceHeight
	 */
	public static void getTileBounds(RectF out, int tileSize, int x, int y, int sourceWidth, int sourceHeight) {
		// Right and bottom are clamped to the last pixel, e.g. tile 3 of 256 over width 1000 spans
		// 768 to 999.
		out.set(x * tileSize, y * tileSize, Math.min(sourceWidth - 1, (x + 1) * tileSize), Math.min(sourceHeight - 1, (y + 1) * tileSize));
	}

	/**
	 * Get the tile rect from the computed area rect.
	 * 
	 * @param out
	 * @param in
	 * @param tileSize
	 */
	public static void getTileRect(Rect out, RectF in, int tileSize, int tileCountH, int tileCountV) {
		// Tile indices are rounded and widened by one tile on each side, then clamped to 0 and
		// count minus one, inclusive.
		out.set(Math.max(0, Math.round(in.left / (float)tileSize) - 1), Math.max(0, Math.round(in.top / (float)tileSize) - 1), Math.min(tileCountH - 1, Math.round(in.right / (float)tileSize) + 1), Math.min(tileCountV - 1, Math.round(in.bottom / (float)tileSize) + 1));
	}
}
