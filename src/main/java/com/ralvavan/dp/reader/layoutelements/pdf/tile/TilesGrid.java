package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Canvas;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The tiles that cover a page at one zoom; _tilesGrid[row][column].
 */
public class TilesGrid implements Iterable<Tile> {

	final DocumentPage _document;
	final float _zoom;
	final int _tileSize;
	final Tile[][] _tilesGrid;

	public TilesGrid(DocumentPage document, float zoom, float width, float height, int tileSize) {
		_document = document;
		_zoom = zoom;
		_tileSize = tileSize;
		int columns = Math.max(1, (int) Math.ceil(width / tileSize));
		int rows = Math.max(1, (int) Math.ceil(height / tileSize));
		_tilesGrid = new Tile[rows][columns];
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				_tilesGrid[j][i] = new Tile(this, i, j);
			}
		}
	}

	/** Renders the visible tiles that are not loaded yet. */
	public void render() {
		_document.computeVisibleIndex();
		for (Tile tile : this) {
			if (tile.isVisible() && !tile.isLoaded()) {
				tile.render();
			}
		}
	}

	/**
	 * Draws the loaded tiles, scaled from this grid's zoom to the page's current scale.
	 */
	public void draw(Canvas canvas, boolean fast, float alpha) {
		float scale = _document.getContentScale() * _document.getCurrentScale() / _zoom;
		canvas.save();
		canvas.scale(scale, scale);
		for (Tile tile : this) {
			tile.draw(canvas, fast, alpha);
		}
		canvas.restore();
	}

	@Override
	public Iterator<Tile> iterator() {
		Tile[] all = new Tile[_tilesGrid.length * _tilesGrid[0].length];
		for (int j = 0; j < _tilesGrid.length; j++) {
			System.arraycopy(_tilesGrid[j], 0, all, j * _tilesGrid[0].length, _tilesGrid[0].length);
		}
		return Arrays.asList(all).iterator();
	}
}
