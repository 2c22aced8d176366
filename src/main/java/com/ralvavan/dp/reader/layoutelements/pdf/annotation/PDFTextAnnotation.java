package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.UUID;

/**
 * Annotation of an excerpt of a page's text. Its rects come from the text layer for the display
 * context; decorators (FoxitAnnotationDecorator) wrap it to draw it. The excerpt is kept in the
 * selection points of the stored annotation (x of the first point: first character, x of the
 * second: last character).
 */
public abstract class PDFTextAnnotation extends Annotation {

	protected TextExcerpt _excerpt;
	protected DisplayContext _context;
	protected PDFTextHelper _helper;
	protected RectF[] _rects;
	private boolean _uiThreadComputing = false;

	public PDFTextAnnotation(TextExcerpt excerpt, DisplayContext context, PDFTextHelper helper, AnnotationTypeEnum type) {
		super(type);
		_id = UUID.randomUUID().toString();
		_excerpt = excerpt;
		_context = context;
		_helper = helper;
		storeExcerpt();
	}

	private void storeExcerpt() {
		if (_excerpt != null) {
			setSelectionPoints(new PointF[] { new PointF(_excerpt.getStartIndex(), 0),
					new PointF(_excerpt.getEndIndex(), 0) });
			setText(_excerpt.getExcerpt());
		}
	}

	/** Lets compute() query the text layer from the UI thread (it waits for the PDF thread). */
	public void allowUIThreadComputing(boolean allow) {
		_uiThreadComputing = allow;
	}

	@Override
	public boolean compute(boolean refresh) {
		if (_rects != null && !refresh) {
			return true;
		}
		boolean onUiThread = Looper.myLooper() == Looper.getMainLooper();
		if (_helper == null || _excerpt == null || _context == null || (onUiThread && !_uiThreadComputing)) {
			return _rects != null;
		}
		_helper.pushContext(_context);
		_rects = _helper.getExcerptSurroundingRectF(_excerpt);
		return _rects != null;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	public RectF[] getEnclosingRects() {
		if (_rects == null) {
			compute(false);
		}
		return _rects;
	}

	public boolean isValid() {
		return _excerpt != null && _excerpt.isValid();
	}

	public TextExcerpt getExcerpt() {
		return _excerpt;
	}

	public DisplayContext getContext() {
		return _context;
	}

	public void setContext(DisplayContext context) {
		if (context == null ? _context != null : !context.equals(_context)) {
			_rects = null;
		}
		_context = context;
	}

	public void setHelper(PDFTextHelper helper) {
		_helper = helper;
	}

	public void update(TextExcerpt excerpt, DisplayContext context) {
		_excerpt = excerpt;
		_context = context;
		_rects = null;
		storeExcerpt();
	}

	/** @return this annotation or the decorator of the chain that is of the class, or null */
	public <T> T get(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	public <T> T getDecorator(Class<T> type) {
		return get(type);
	}

	public boolean has(Class<?> type) {
		return get(type) != null;
	}
}
