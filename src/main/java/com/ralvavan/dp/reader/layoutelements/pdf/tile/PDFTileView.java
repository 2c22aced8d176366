package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.utils.os.Task;

/**
 * Former tile view of PDF pages (DocumentPage draws the tiles now); what remains is the type of
 * its tile generation task, which BitmapSaveTask checks before writing a tile to disk.
 */
final class PDFTileView {

	/** Renders the bitmap of one tile. */
	abstract static class BitmapGenTask extends Task<Object, Bitmap> {

		BitmapGenTask(Object data) {
			super(data);
		}
	}
}
