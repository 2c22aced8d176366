/*
 * Shows one page of a PDF file inside a page element by drawing tiles from a DocumentPage.
 * onPreload() builds the DocumentPage, then opens the file on the PDF executor to read the page
 * size. On success, postExecute() sets the crop rect, marks the page ready and computes the tile
 * zoom. Until then onDraw() paints plain white. onStart() adds the annotation overlay when a
 * SelectionManager exists. onUnload() tears down the overlay and the page and resets the state, so
 * a later onPreload() starts over.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.DocumentPage;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.os.Task;

/**
 * A page of a PDF file shown in the page: drawn by tiles (DocumentPage) at the zoom of the page,
 * with the found text highlighted and, when PDF annotations are on (a SelectionManager exists),
 * an overlay for text selection and annotations.
 */
public abstract class AbsLEPDF extends LayoutElement<LEPDFDescription> {

	private static final int TILE_SIZE = 256;
	private static final HighlightStyle SEARCH_HIGHLIGHT = new HighlightStyle(Color.YELLOW, 0.4f, 2, null, 0);

	protected DocumentPage _documentPage;
	private AnnotationOverlay _annotationOverlay;
	private boolean _pageReady = false;
	private float _tileZoom = 1;

	private final EventListener<Void> _refreshed = new EventListener<Void>() {
		@Override
		public void onNotify(Object sender, Void args) {
			// postInvalidate() rather than invalidate(), because it may be called from any thread.
			postInvalidate();
		}
	};

	private final LayoutElementEventWellListener<AbsLEPDF> _eventWell = new LayoutElementEventWellListener<AbsLEPDF>(this) {
		@Override
		public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point position) {
			SelectionManager selection = SelectionManager.getInstance();
			// The selection manager sees the gesture first, and only when it falls inside this
			// element. If it consumes the gesture, the default handling is skipped.
			if (selection != null && isContainsGesture(position)
					&& selection.translate(new SelectionManager.EventWellInformation(type, null, new Point(
							(int) position.x, (int) position.y)))) {
				return true;
			}
			return super.beginGesture(type, direction, position);
		}

		@Override
		public boolean isHandledScroll(GestureType type, GestureDirection direction) {
			SelectionManager selection = SelectionManager.getInstance();
			// Scrolls are claimed only while a selection is in progress; otherwise they go to the
			// parent.
			return selection != null && selection.isSelecting();
		}
	};

	public AbsLEPDF(Context context) {
		super(context);
		// ViewGroups skip onDraw() by default. Without this call the page tiles and highlights
		// would never be painted.
		setWillNotDraw(false);
	}

	public AnnotationOverlay getAnnotationOverlay() {
		return _annotationOverlay;
	}

	@Override
	public void onPreload() {
		setLoadContentState(Status.LoadState.Loading);
		final String pdfPath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
		final int pageIndex = _layoutElementDescription.getPageIndex();
		// Created before the page size is known, with an empty crop rect; postExecute() sets the
		// real rect.
		_documentPage = new DocumentPage(this, pdfPath, pageIndex, new RectF(), TILE_SIZE, null);
		_documentPage.setTileBackgroundColor(Color.WHITE);
		_documentPage.onRefreshed(_refreshed);
		new Task<Object, Constants.Size>(null) {
			@Override
			public Constants.Size doInBackground() {
				PdfContainerNewLib.getInstance().open(pdfPath);
				// A failed open or an out-of-range page index returns null, which postExecute()
				// reports as Error.
				if (!PdfContainerNewLib.getInstance().isPdfDocumentOpened()
						|| pageIndex >= PdfContainerNewLib.getInstance().CountPages()) {
					return null;
				}
				return PdfContainerNewLib.getInstance().GetPageSize(pageIndex);
			}

			@Override
			public void postExecute(Constants.Size size) {
				// onUnload() sets _documentPage to null, so a size that arrives after an unload
				// leaves the state untouched.
				if (_documentPage == null) {
					return;
				}
				if (size == null || size.width <= 0 || size.height <= 0) {
					setLoadContentState(Status.LoadState.Error);
					return;
				}
				_documentPage.setCropRect(new RectF(0, 0, size.width, size.height));
				_pageReady = true;
				updateScale();
				setLoadContentState(Status.LoadState.Loaded);
				invalidate();
			}
		}.executeOnExecutor(PdfContainerNewLib.getExecutor());
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
		SelectionManager selection = SelectionManager.getInstance();
		// The null check keeps a second onStart() from adding a second overlay. Nothing is created
		// when the annotations manager or the display context is missing.
		if (selection != null && _annotationOverlay == null) {
			AnnotationsManager manager = selection.getFoxitAnnotationProvider().getAnnotationsManager();
			DisplayContext context = selection.getContextHelper().getContextFor(this);
			if (manager != null && context != null) {
				_annotationOverlay = new AnnotationOverlay(getContext(), context, selection, manager.getUserId(),
						manager.getIssueId(), context.getPdfPath(), null);
				addView(_annotationOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				_annotationOverlay.load(context);
			}
		}
	}

	@Override
	public void onPause() {
		if (_annotationOverlay != null) {
			_annotationOverlay.onPause();
		}
	}

	@Override
	public void onUnload() {
		if (_annotationOverlay != null) {
			_annotationOverlay.unload();
			removeView(_annotationOverlay);
			_annotationOverlay = null;
		}
		if (_documentPage != null) {
			_documentPage.removeRefreshedListener(_refreshed);
			_documentPage.cancelRenderingTiles();
			_documentPage = null;
		}
		// With the page marked not ready, updateScale() does nothing and onDraw() paints white
		// until the next preload finishes.
		_pageReady = false;
		setLoadContentState(Status.LoadState.NotLoaded);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		updateScale();
		invalidate();
	}

	/**
	 * Page size at scale 1 is the description's frame; tiles are rendered at the next power of two
	 * of the current scale.
	 */
	private void updateScale() {
		if (!_pageReady || _documentPage == null) {
			return;
		}
		Constants.Rect frame = _layoutElementDescription.getRect();
		// The original size comes from the description's frame; the PDF page size only sets the
		// crop rect.
		_documentPage.setOriginalSize(frame.size.width, frame.size.height);
		float scale = (float) getParentScale();
		// Tile zoom is the content scale times the smallest power of two at or above the scale,
		// never below 1. Scale 0.5 gives max(0, -1) = 0, so 2^0 = 1. Scale 1.5 gives ceil(0.58) =
		// 1, so 2. Scale 3 gives ceil(1.58) = 2, so 4.
		_tileZoom = _documentPage.getContentScale()
				* (float) Math.pow(2, Math.max(0, Math.ceil(Math.log(scale) / Math.log(2))));
		_documentPage.getGrid(_tileZoom);
		_documentPage.setCurrentScale(scale, _tileZoom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!_pageReady || _documentPage == null) {
			canvas.drawColor(Color.WHITE);
			return;
		}
		_documentPage.computeLocationOnScreen();
		// Tiles are rendered at the tile zoom computed in updateScale(), then drawn at full
		// opacity.
		_documentPage.render(_tileZoom);
		_documentPage.draw(canvas, false, 1f);
		// Drawn after the tiles so found text is tinted on top of the page in translucent yellow.
		_documentPage.drawHighlights(canvas, SEARCH_HIGHLIGHT, 0);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}
}
