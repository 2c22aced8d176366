package com.ralvavan.utils.widgets.imageview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view of the shared widgets; its users only need what ImageView does.
 */
public class AQImageView extends ImageView {

	public AQImageView(Context context) {
		super(context);
	}
}
