/*
 * Base for annotations drawn as line segments over the text annotation they decorate. Subclasses
 * turn the enclosing rects into endpoint coordinates stored as fractions of page width and height,
 * and createCache scales them to pixels for Canvas.drawLines. setContext drops the pixel cache and
 * the rect cache but keeps the ratios, so a resize only rescales. update drops the ratios as well,
 * because the excerpt changed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

public abstract class FoxitLineAnnotation extends FoxitAnnotationDecorator {

	private static final int DEFAULT_UNDERLINE_MARGIN = 2;
    protected RectF[] _enclosingRects;
    /**
     * Flat x,y pairs taken in groups of four per segment, as drawLines expects. _cache holds
     * pixels and _ratios holds fractions.
     */
    protected AtomicReference<float[]> _cache = new AtomicReference<float[]>(
            null);
    protected AtomicReference<float[]> _ratios = new AtomicReference<float[]>(
            null);

	public FoxitLineAnnotation(PDFTextAnnotation decorator, PDFTextHelper helper, AnnotationDrawOptions option,
							   AnnotationTypeEnum type) {
		super(decorator, helper, option, type);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		compute(false);
		if (_cache.get() != null) {
			canvas.drawLines(_cache.get(), _option.getPaint());
		}
	}

	@Override
	public void update(TextExcerpt ex,
					   DisplayContext context) {
		super.update(ex, context);
		_cache.set(null);
		_ratios.set(null);
		_enclosingRects = null;
	}

	@Override
	public boolean compute(boolean refresh) {
		super.compute(refresh);
		// Ratios are derived only once and are then reused across context changes; a refresh
		// rebuilds only the pixel cache.
		if (_cache.get() == null || refresh) {
			if (_ratios.get() == null) {
				RectF[] _cachedRectF = getEnclosingRects();
	    		if(_cachedRectF != null){
					createRatio(_cachedRectF);
	    		}
			}
			createCache();
		}
		return _cache.get() != null;
	}

	protected abstract void createRatio(RectF[] _cachedRectF);

	/**
	 * Even entries scale by width and odd entries by height. Example: ratios [0.1,0.5,0.9,0.5] on
	 * a 1000×800 context give [100,400,900,400]. Null or empty ratios leave the cache null, so
	 * compute returns false.
	 */
	protected void createCache() {
		if(_ratios.get() != null){
			int index = 0, size = _ratios.get().length;
			if (size > 0) {
				boolean xAxis = true;
				float[] cache = new float[size];
				for (Float coordinate : _ratios.get()) {
					if (xAxis) {
						cache[index++] = coordinate * getContext().getWidth();
					} else {
						cache[index++] = coordinate
								* getContext().getHeight();
					}
					xAxis = !xAxis;
				}
				_cache.set(cache);
			}
		}
	}

	@Override
	public void setContext(DisplayContext context) {
		super.setContext(context);
		_cache.set(null);
    	_enclosingRects = null;
	}

	private boolean assertValidRatio() {
		boolean result = false;
		if (_ratios.get() != null) {
			result = true;
			for (float f : _ratios.get()) {
				if (f < 0) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	public RectF[] getEnclosingRects() {
		// The rects are fetched from the decorated annotation once and reused until setContext or
		// update clears them.
		return _enclosingRects != null ? _enclosingRects : (_enclosingRects = super.getEnclosingRects());
	}

	@Override
	public boolean isValid() {
		return getExcerpt() != null && getExcerpt().isValid()
				&& super.isValid();
	}
	
	

}
