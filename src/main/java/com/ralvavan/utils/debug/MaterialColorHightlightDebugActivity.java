package com.ralvavan.utils.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * Debug screen of the colours the reader derives from a background: for each colour of the
 * material palette, a row in that colour with its vibrant text colour, beside its darkened shade
 * (as used for the system bars and the active items).
 */
public class MaterialColorHightlightDebugActivity extends Activity {

	/** The 500 shades of the material palette, plus white and black. */
	private static final int[] COLORS = { 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688,
			0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFFFFFFFF, 0xFF000000 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		int height = Pixels.convertDipsToPixels(48);
		for (int color : COLORS) {
			LinearLayout row = new LinearLayout(this);
			row.addView(swatch(color, String.format("#%08X", color)), new LinearLayout.LayoutParams(0, height, 1));
			int shade = AQColorUtils.scaleLuminosity(color, 0.8f);
			row.addView(swatch(shade, "x0.8"), new LinearLayout.LayoutParams(0, height, 1));
			list.addView(row);
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(list);
		setContentView(scrollView);
	}

	private TextView swatch(int color, String text) {
		TextView view = new TextView(this);
		view.setBackgroundColor(color);
		view.setTextColor(AQColorUtils.getVibrantColorFromBackground(color));
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		return view;
	}
}
