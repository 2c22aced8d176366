/*
 * Renders one square of a page on a background executor into a pooled bitmap and draws it with a
 * fade-in. While a render runs, _genBmp is set and the tile sits in DocumentPage._renderingTiles.
 * Both are cleared when the render finishes or is cancelled. The load-state event fires when a
 * bitmap arrives or is dropped. The alpha event fires on every draw until the fade ends, so the
 * owner can ask for another frame.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.os.Task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One square of a page rendered at the zoom of its grid: column i, row j. It is rendered on the
 * PDF executor and fades in (250 ms) once loaded.
 */
public class Tile {

	/**
	 * Shared by all tiles, so every tile gets a distinct id.
	 */
	private static final AtomicLong sNextId = new AtomicLong();
	private static final long FADE_MS = 250;

	final long _id = sNextId.incrementAndGet();
	final int i;
	final int j;
	final TilesGrid _grid;
	/**
	 * Non-null exactly while a render is pending. render and reset use it as the in-progress flag.
	 */
	Task<Object, Bitmap> _genBmp;

	private Bitmap _bitmap;
	private long _loadedAt;
	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Event<Void> _loadStateChanged = new Event<Void>();
	private final Event<Void> _alphaChanged = new Event<Void>();

	Tile(TilesGrid grid, int i, int j) {
		_grid = grid;
		this.i = i;
		this.j = j;
	}

	public boolean isVisible() {
		return _grid._document.isVisible(this);
	}

	public boolean isLoaded() {
		return _bitmap != null;
	}

	public void onLoadStateChanged(EventListener<Void> listener) {
		_loadStateChanged.add(listener);
	}

	public void onAlphaChanged(EventListener<Void> listener) {
		_alphaChanged.add(listener);
	}

	/**
	 * @param zone a rect in the pixels of this tile's grid
	 */
	public boolean intersect(Constants.Rect zone) {
		// Tile (i, j) covers the square starting at (i * size, j * size). Example: with size 256,
		// tile (2, 1) spans x 512..768 and y 256..512.
		int size = _grid._tileSize;
		return new Constants.Rect(i * size, j * size, size, size).isIntersect(zone);
	}

	/** Drops the bitmap, or the rendering in progress. */
	public void reset() {
		if (_genBmp != null) {
			// Cancelling stops the pending result from setting a bitmap on a reset tile.
			_genBmp.cancel();
			_genBmp = null;
			DocumentPage._renderingTiles.remove(this);
		}
		if (_bitmap != null) {
			// The bitmap goes back to the pool for reuse. Listeners are told only when a loaded
			// bitmap was actually dropped.
			TileBitmapPool.getInstance().put(_bitmap);
			_bitmap = null;
			_loadStateChanged.dispatch(this, null);
		}
	}

	public void render() {
		// Stops a second render while one is loaded or in progress.
		if (isLoaded() || _genBmp != null) {
			return;
		}
		final DocumentPage document = _grid._document;
		final int size = _grid._tileSize;
		final float zoom = _grid._zoom;
		// The offsets are the negated page position of the tile's corner at this zoom. Example:
		// crop left 10, zoom 2, i 1, size 256 gives -round(20 + 256) = -276.
		final int startX = -Math.round(document.getCropRect().left * zoom + i * size);
		final int startY = -Math.round(document.getCropRect().top * zoom + j * size);
		_genBmp = new Task<Object, Bitmap>(null) {
			@Override
			public Bitmap doInBackground() {
				Bitmap bitmap = TileBitmapPool.getInstance().get(size, size);
				try {
					PdfContainerNewLib.getInstance().open(document._pdfPath);
					// A pooled bitmap can still hold another tile's pixels, so it is cleared to
					// the background first.
					bitmap.eraseColor(document._tileBackgroundColor);
					return PdfContainerNewLib.getInstance().getPageBitmap(bitmap, document._pageIndex, startX, startY,
							size, size, zoom, zoom, document._tileBackgroundColor);
				} catch (Exception e) {
					// On failure the bitmap returns to the pool and the null result leaves the
					// tile unloaded. A later render can then try again.
					TileBitmapPool.getInstance().put(bitmap);
					return null;
				}
			}

			@Override
			public void postExecute(Bitmap result) {
				_genBmp = null;
				DocumentPage._renderingTiles.remove(Tile.this);
				_bitmap = result;
				// Start time of the fade computed in draw.
				_loadedAt = SystemClock.uptimeMillis();
				_loadStateChanged.dispatch(Tile.this, null);
			}
		};
		// The tile is added to the set before the task starts, so it is already listed when
		// postExecute removes it.
		DocumentPage._renderingTiles.add(this);
		_genBmp.executeOnExecutor(PdfContainerNewLib.getExecutor());
	}

	/**
	 * Draws the tile at its place in the grid's pixels; while fading in, asks for another frame.
	 */
	void draw(Canvas canvas, boolean fast, float alpha) {
		if (_bitmap == null) {
			return;
		}
		// Fade fraction of the 250 ms. Example: 100 ms after loading gives 0.4. Fast drawing skips
		// the fade.
		float fade = fast ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - _loadedAt) / (float) FADE_MS);
		// Overall alpha and fade multiply. Example: alpha 0.5 with fade 0.4 gives a paint alpha of
		// 51.
		_paint.setAlpha((int) (255 * alpha * fade));
		_paint.setFilterBitmap(!fast);
		int size = _grid._tileSize;
		canvas.drawBitmap(_bitmap, i * size, j * size, _paint);
		// While fading, listeners are told so they can redraw until the fade reaches 1.
		if (fade < 1f) {
			_alphaChanged.dispatch(this, null);
		}
	}
}
