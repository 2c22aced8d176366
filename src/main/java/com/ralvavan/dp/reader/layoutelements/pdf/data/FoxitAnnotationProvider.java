/*
 * Saves and deletes PDF text annotations through the annotations manager and reads them back from
 * the annotation table. Each stored annotation is rebuilt as a FoxitTextHighlight around a
 * FoxitTextAnnotation. The excerpt comes from the stored selection points and the paint from the
 * stored colour. Rebuilt annotations have no display context or helper, so they cannot compute
 * rects until both are set.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.FoxitTextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the text annotations of PDF pages with the other annotations: saved and deleted through
 * the annotations manager, read back from the annotation table. A stored annotation keeps its
 * excerpt in its selection points (x of the first and second point: first and last character) and
 * its highlight colour.
 */
public class FoxitAnnotationProvider {

	private final Context _context;
	private final AnnotationsManager _annotationsManager;

	public FoxitAnnotationProvider(Context context, AnnotationsManager annotationsManager) {
		_context = context;
		_annotationsManager = annotationsManager;
	}

	public AnnotationsManager getAnnotationsManager() {
		return _annotationsManager;
	}

	/**
	 * Each query builds its own bridge. Stored entries that cannot be rebuilt are dropped. The
	 * callback always receives a list, which is empty when the result is null.
	 */
	public void find(ObjectCriteria criteria, final AnnotationDataBridge.QueryCallback<List<PDFTextAnnotation>> callback) {
		new AnnotationDataBridge(_context).findAnnotations(criteria,
				new AnnotationDataBridge.QueryCallback<List<IAnnotation>>() {
					@Override
					public void onResult(List<IAnnotation> stored) {
						List<PDFTextAnnotation> result = new ArrayList<PDFTextAnnotation>();
						if (stored != null) {
							for (IAnnotation annotation : stored) {
								PDFTextAnnotation textAnnotation = toTextAnnotation(annotation);
								if (textAnnotation != null) {
									result.add(textAnnotation);
								}
							}
						}
						callback.onResult(result);
					}
				});
	}

	private static PDFTextAnnotation toTextAnnotation(IAnnotation stored) {
		if (!(stored instanceof com.ralvavan.dp.reader.model.annotations.Annotation)) {
			return null;
		}
		com.ralvavan.dp.reader.model.annotations.Annotation a = (com.ralvavan.dp.reader.model.annotations.Annotation) stored;
		PointF[] points = a.getSelectionPoints();
		// At least two points are needed, and the end must not come before the start. Points
		// (12,0) and (40,0) give characters 12 to 40, while (40,0) and (12,0) are rejected.
		if (points == null || points.length < 2 || points[1].x < points[0].x) {
			return null;
		}
		// The x values are cast to int, so any fraction is cut off. Context and helper are null
		// here.
		FoxitTextAnnotation text = new FoxitTextAnnotation(new FoxitTextExcerpt((int) points[0].x, (int) points[1].x,
				a.getText()), null, null);
		text.setId(a.getId());
		text.setUserId(a.getUserId());
		text.setIssueId(a.getIssueId());
		text.setPath(a.getPath());
		text.setMetadata(a.getMetadata());
		text.setNote(a.getNote());
		text.setTitle(a.getTitle());
		text.setCreationDate(a.getCreationDate());
		text.setModificationDate(a.getModificationDate());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// The stored colour includes alpha, so a translucent highlight stays translucent.
		paint.setColor(a.getColor());
		// The decorator constructor copies the fields just set and takes its colour from this
		// paint.
		return new FoxitTextHighlight(text, null, new AnnotationDrawOptions(paint));
	}

	public void save(PDFTextAnnotation annotation) {
		// One timestamp is used for both dates. The creation date is set only on the first save,
		// and the modification date on every save.
		long now = _annotationsManager.getDateWithLocalOffset();
		if (annotation.getCreationDate() == null) {
			annotation.setCreationDate(now);
		}
		annotation.setModificationDate(now);
		_annotationsManager.save(annotation);
	}

	public void delete(Annotation annotation) {
		_annotationsManager.delete(annotation);
	}
}
