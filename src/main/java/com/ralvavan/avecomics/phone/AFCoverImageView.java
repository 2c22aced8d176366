/*
 * Cover image view that fades in over 375 ms whenever a bitmap is set, and can draw a
 * download-indicator bitmap in its top-right corner when enabled.
 */
package com.ralvavan.avecomics.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.ResourceUtils;

public class AFCoverImageView extends ImageView {

	private Bitmap _bitmapDownloadIndicator;
	private Paint _paintDownloadIndicator;
	private boolean _showDownloadIndicator;
	
	private AnimationSet _animationAppearSet;
	
	public AFCoverImageView(Context context) {
		super(context);

		initialize();
		buildAnimations();
	}
	
	public void initialize() {
		// The indicator is scaled to 32 by 34 dips once, when the view is built, and reused on
		// every draw.
		_bitmapDownloadIndicator = ResourceUtils.resizeBitmap(getContext(), R.drawable.avecomics_phone_download_indicator, Pixels.convertDipsToPixels(32), Pixels.convertDipsToPixels(34));
		_paintDownloadIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
		_showDownloadIndicator = false;
	}
	
	public void buildAnimations() {
		// Passing false lets each child animation keep its own interpolator.
		_animationAppearSet = new AnimationSet(false);
		_animationAppearSet.setDuration(375L);
		
		AlphaAnimation animFadeIn = new AlphaAnimation(0f, 1f);
		animFadeIn.setDuration(375L);
		// Keeps the view at full opacity once the fade ends.
		animFadeIn.setFillAfter(true);
		
		_animationAppearSet.addAnimation(animFadeIn);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// Every bitmap change, including to null, restarts the fade from fully transparent.
		startAnimation(_animationAppearSet);
	}
	
	public void setShowDownloadIndicator(boolean show) {
		// Takes effect on the next draw only; this method does not call invalidate.
		_showDownloadIndicator = show;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (_showDownloadIndicator) {
			// top-right corner, in the view's own coordinates
			canvas.drawBitmap(_bitmapDownloadIndicator, getWidth() - _bitmapDownloadIndicator.getWidth(), 0, _paintDownloadIndicator);
		}
	}
	
}
