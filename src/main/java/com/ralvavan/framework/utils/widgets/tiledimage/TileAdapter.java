package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Bitmap;

/**
 * The source provider interface that allow the grid to manage your own source color management
 * 
 */
public interface TileAdapter {

	/**
	 * Notify the source that the required tile got disposed. If adapter wish to keep the bitmap content, it should call {@link Bitmap#isRecycled()} to avoid errors (concurrency) 
	 * @param level the zoom level of the tile
	 * @param index the index of the tile
	 * @param bmp the bitmap that is being disposed by the source.
	 */
	public void offer( int level, int index, Bitmap bmp );
	
	/**
	 * Check if a tile is ready and in cache for fetching. If not, the engine will wait for it.
	 * @param level the zoom level for the tile
	 * @param index the index of the required tile
	 * @return true if a bitmap is available for this tile
	 */
	public boolean ready( int level, int index );
	
	/**
	 * Fetches the tile from the source. If the tile was not previously checked (see {@link #ready(int, int)}), the user should return null. 
	 * @param level the zoom level for the tile
	 * @param index the index of the required tile
	 * @return a not-null Bitmap if the tile was checked, otherwise null
	 */
	public Bitmap claim( int level, int index );
	
	/**
	 * Get the total pixel width for this tile source at this resolution.
	 * @return the total pixel width
	 */
	public int getTotalPixelWidth();

	/**
	 * Get the total pixel height for this tile source at this resolution.
	 * @return the total pixel height
	 */
	public int getTotalPixelHeight();
	
	/** 
	 * Notification that the grid is disposed and ready to be disposed too. The source can have some unbind/unregister stuff.
	 */
	public void onGridDisposed(); 
	
	/** 
	 * Notification that the grid is resumed and requires again some recompute data. The source can have some repaint/rebuild stuff.
	 */
	public void onGridResumed(); 

	/**
	 * Get the pixel density of the tile at this specific level zoom
	 */
	public float getDensity();
}
