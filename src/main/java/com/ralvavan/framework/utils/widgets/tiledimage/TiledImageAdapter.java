package com.ralvavan.framework.utils.widgets.tiledimage;

import android.net.Uri;

/**
 * Grid source abstraction that allows the engine to type and configure the tile source
 *
 */
public interface TiledImageAdapter {
	
	public Uri getPreviewURI();
	
	public boolean isVectorized();
	
	/**
	 * Gives the tile source for one zoom level at the given density.
	 */
	public TileAdapter getTileAdapter(int level, float density);

}
