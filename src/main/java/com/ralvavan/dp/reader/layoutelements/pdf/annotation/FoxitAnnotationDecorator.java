/*
 * Wraps a text annotation so another class can draw over it. Computing, rects, excerpt, context
 * and validity are forwarded to the wrapped annotation, which owns them. The decorator still keeps
 * its own copy of the stored fields, the excerpt points and the colour, so it can be saved in
 * place of the wrapped one. Setters and update() reach both objects, so they stay in step.
 * Decorators can nest, and get() searches the chain from the outside in.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

/**
 * Draws a text annotation it wraps; the wrapped one keeps the excerpt and the context. It takes
 * over the stored fields of the wrapped annotation (id, user, issue, path, metadata, dates).
 */
public abstract class FoxitAnnotationDecorator extends PDFTextAnnotation {

	protected final PDFTextAnnotation _decorated;
	protected final AnnotationDrawOptions _option;

	public FoxitAnnotationDecorator(PDFTextAnnotation decorated, PDFTextHelper helper, AnnotationDrawOptions option,
			AnnotationTypeEnum type) {
		// The super constructor stores the excerpt in this object's selection points and text. It
		// also gives it a random id, which setId then replaces with the wrapped one's id.
		super(decorated.getExcerpt(), decorated.getContext(), helper, type);
		_decorated = decorated;
		_option = option;
		// The wrapped annotation gets the helper because its compute() is the one that queries the
		// text layer.
		_decorated.setHelper(helper);
		setId(decorated.getId());
		setUserId(decorated.getUserId());
		setIssueId(decorated.getIssueId());
		setPath(decorated.getPath());
		setMetadata(decorated.getMetadata());
		setNote(decorated.getNote());
		setCreationDate(decorated.getCreationDate());
		setModificationDate(decorated.getModificationDate());
		if (option != null) {
			// The colour is taken from the paint, so the stored colour matches what is drawn.
			// Reading a stored annotation back turns this colour into the paint again.
			setColor(option.getPaint().getColor());
		}
	}

	public AnnotationDrawOptions getDrawOption() {
		return _option;
	}

	@Override
	public void draw(Canvas canvas) {
		// The wrapped annotation draws first, so subclasses draw on top of it.
		_decorated.draw(canvas);
	}

	@Override
	public void update(TextExcerpt excerpt, DisplayContext context) {
		// super.update refreshes this object's stored points and text. The wrapped annotation
		// drops its rects, so they are recomputed for the new excerpt or context.
		super.update(excerpt, context);
		_decorated.update(excerpt, context);
	}

	@Override
	public boolean compute(boolean refresh) {
		return _decorated.compute(refresh);
	}

	@Override
	public void allowUIThreadComputing(boolean allow) {
		super.allowUIThreadComputing(allow);
		_decorated.allowUIThreadComputing(allow);
	}

	@Override
	public void setContext(DisplayContext context) {
		super.setContext(context);
		_decorated.setContext(context);
	}

	@Override
	public void setHelper(PDFTextHelper helper) {
		super.setHelper(helper);
		_decorated.setHelper(helper);
	}

	@Override
	public RectF[] getEnclosingRects() {
		return _decorated.getEnclosingRects();
	}

	@Override
	public boolean isValid() {
		return _decorated.isValid();
	}

	@Override
	public TextExcerpt getExcerpt() {
		return _decorated.getExcerpt();
	}

	@Override
	public DisplayContext getContext() {
		return _decorated.getContext();
	}

	@Override
	public <T> T get(Class<T> type) {
		// For example, with a highlight wrapping a FoxitTextAnnotation:
		// get(FoxitTextHighlight.class) returns the outer object, while
		// get(FoxitTextAnnotation.class) descends to the inner one. has() and getDecorator() rely
		// on this search.
		return type.isInstance(this) ? type.cast(this) : _decorated.get(type);
	}
}
