package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

/**
 * Fills the rects of the text. Once its ratios are set (rects as fractions of the page view), it
 * follows the size of the view without asking the text layer again.
 */
public class FoxitTextHighlight extends FoxitAnnotationDecorator {

	private float[] _ratios;

	public FoxitTextHighlight(PDFTextAnnotation decorated, PDFTextHelper helper, AnnotationDrawOptions option) {
		super(decorated, helper, option, AnnotationTypeEnum.NOTE);
	}

	public void setRatios(float[] ratios) {
		_ratios = ratios;
	}

	@Override
	public RectF[] getEnclosingRects() {
		DisplayContext context = getContext();
		if (_ratios == null || context == null) {
			return super.getEnclosingRects();
		}
		RectF[] rects = new RectF[_ratios.length / 4];
		for (int i = 0; i < rects.length; i++) {
			rects[i] = new RectF(_ratios[4 * i] * context.getWidth(), _ratios[4 * i + 1] * context.getHeight(),
					_ratios[4 * i + 2] * context.getWidth(), _ratios[4 * i + 3] * context.getHeight());
		}
		return rects;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		RectF[] rects = getEnclosingRects();
		if (rects != null && _option != null) {
			for (RectF rect : rects) {
				canvas.drawRect(rect, _option.getPaint());
			}
		}
	}
}
