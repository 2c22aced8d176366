package com.ralvavan.framework.utils.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class AQViewUtils {

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // A null view is ignored.
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Capture the {@code view} in the given {@code rect} to fill a Bitmap.
     * Captures made out of the rect are set to be transparent.
     * @param view View to capture
     * @param rect Rect that focuses on the view part to capture
     * @param bitmapOptions (optional) options to specify the dimensions and pixels format of the created / reused
     *                               {@link Bitmap}
     * @return Bitmap result of the capture
     */
    @SuppressLint("NewApi")
    public static Bitmap drawViewRect(View view, Rect rect, BitmapFactory.Options bitmapOptions) {
        Canvas canvas;
        Bitmap bitmap;

        // The reused bitmap keeps its own size; with a null rect the view is drawn from its origin.
        // eraseColor(0) clears pixels left from a previous capture.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && bitmapOptions != null && bitmapOptions.inBitmap != null && 
                bitmapOptions.inBitmap.isMutable() && !bitmapOptions.inBitmap.isRecycled()) {
            // reuse the available bitmap
            bitmap = bitmapOptions.inBitmap;
            bitmap.eraseColor(0); // clears the transparent bitmap
            canvas = new Canvas(bitmap);
            // Shifts drawing so that the rect's top-left corner lands on the bitmap origin.
            if (rect != null) {
                canvas.translate(-rect.left, -rect.top);
            }
        } else if (rect != null) {
            bitmap = Bitmap.createBitmap(rect.width(), rect.height(), bitmapOptions != null ? bitmapOptions.inPreferredConfig : Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.translate(-rect.left, -rect.top);
        } else {
            // With neither a rect nor a reusable bitmap, the whole view is captured at its current
            // size.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        boolean willNotDraw = view.willNotDraw();
        // The flag is cleared so the view draws itself for the capture, then restored to its
        // previous value.
        view.setWillNotDraw(false);
        view.draw(canvas);
        view.setWillNotDraw(willNotDraw);

        return bitmap;
    }

    public static void evaluateJavascript(WebView webView, String script) {
        // Below API 19 the script runs as a javascript: URL. In both branches any result is
        // discarded.
        if (Build.VERSION.SDK_INT < 19) {
            webView.loadUrl("javascript:" + script);
        } else {
            webView.evaluateJavascript(script, null);
        }
    }
}
