package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Base of the elements that hand a piece of their picture to another element.
 */
public abstract class LESlice extends LayoutElement<LayoutElementDescription> {

	/** Implemented by the reader: moves a bitmap from a screen rect to the element destID. */
	public interface BitmapTranslationListener {

		public void onTranslationRequest(Rect src, String destID, Bitmap toTranslate, Runnable callback);
	}

	public LESlice(Context context) {
		super(context);
	}
}
