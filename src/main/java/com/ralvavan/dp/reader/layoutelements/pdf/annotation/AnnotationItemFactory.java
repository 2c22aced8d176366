/*
 * Builds the list row of an annotation. For an annotation placed on a page, it finds the page's
 * preview image and label. For any other annotation, or when no page is found, the row has empty
 * strings for both.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * Builds the list row of an annotation from the page it is on.
 */
public class AnnotationItemFactory {

	/**
	 * The page is looked up by section and spread. The position inside the spread only chooses
	 * which preview to show.
	 */
	public static AnnotationItem create(Context context, AVEDocument document, IAnnotation annotation) {
		String preview = "";
		String pageNumber = "";
		ReaderLocation location = annotation.getLocation();
		if (location instanceof PagePositionLocation) {
			PagePositionLocation pageLocation = (PagePositionLocation) location;
			Page page = document.getPage(context, pageLocation.getNumSection(), pageLocation.getNumSpread());
			if (page != null) {
				// The thumbnail is preferred whenever it is non-empty. Otherwise the preview path
				// is used, which may be null.
				String previews = !TextUtils.isEmpty(page.getThumbnailFilePath()) ? page.getThumbnailFilePath() : page
						.getPreviewFilePath();
				if (previews != null) {
					// a spread lists the previews of its pages, separated by ';'
					String[] parts = previews.split(";");
					// The page index is clamped into the list of parts. For "a.jpg;b.jpg" with
					// page 2: min(2, 1) = 1, so "b.jpg" is used, and a negative index gives part
					// 0. A string with no ';' yields one part, so single pages also work.
					preview = parts[Math.max(0, Math.min(pageLocation.getNumPage(), parts.length - 1))];
				}
				// Without a page name, the label is the one-based spread number: spread 0 gives
				// "1".
				pageNumber = !TextUtils.isEmpty(page.getName()) ? page.getName() : String.valueOf(pageLocation
						.getNumSpread() + 1);
			}
		}
		return new AnnotationItem(annotation, preview, pageNumber);
	}
}
