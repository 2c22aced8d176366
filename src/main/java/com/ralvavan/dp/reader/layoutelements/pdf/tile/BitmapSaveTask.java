package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

/**
 * {@link Task} that saves a generated tile bitmap to disk
 * 
 * This task take as a parameter a {@link Bitmap} that will be saved in the {@link BitmapCache}
 * 
 *
 */
class BitmapSaveTask extends Task<Bitmap, Object>{

	final PDFTileView.BitmapGenTask bitmapGenTask;
	final BitmapCache cache;
	final String id;

	/**
	 * Constructor
	 * 
	 * @param bitmap bitmap to save
	 */
	BitmapSaveTask(PDFTileView.BitmapGenTask task, Bitmap bitmap, BitmapCache cache, String id){
		super(bitmap);
		this.bitmapGenTask = task;
		this.cache = cache;
		this.id = id;
	}

	/**
	 * Writes the bitmap to the disk cache off the main thread, unless it is already there,
	 * recycled, or the generation task was cancelled.
	 * 
	 * @return always null
	 */
	@Override
	public Object doInBackground() {
		try {
			// Skips the write when the id is already on disk.
			if (!cache.containsKeyDisk(id)) {
				if (_data != null && !_data.isRecycled() && !bitmapGenTask.isCancelled()){
					// Holds the bitmap's lock during the write, so code synchronizing on the same
					// bitmap waits.
					synchronized (_data) {
						cache.putDisk(id, _data);
					}

				}
			}
		} catch (Exception e) {
			// Failures are only logged; the task returns null either way.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void postExecute(Object result) {}
	
}
