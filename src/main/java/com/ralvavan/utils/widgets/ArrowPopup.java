package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Popup window shown next to an anchor view, with an arrow pointing at the anchor's centre: below
 * the anchor when there is room, else above it. Its content is wrapped in a rounded, translucent
 * dark panel ({@link #useOpaqueDrawables()} makes it opaque, {@link #setColorFilter} recolours it).
 * {@link #getContentView()} returns the whole panel, arrows included.
 */
public class ArrowPopup extends PopupWindow {

	private static final int TRANSLUCENT = 0xCC202020;
	private static final int OPAQUE = 0xFF202020;

	private final int _arrowSize;
	private final GradientDrawable _panelDrawable = new GradientDrawable();
	private final Paint _arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final LinearLayout _frame;
	private final FrameLayout _panel;
	private final ArrowView _arrowUp, _arrowDown;

	public ArrowPopup(Context context) {
		super(context);
		_arrowSize = Pixels.convertDipsToPixels(10);
		_panelDrawable.setCornerRadius(Pixels.convertDipsToPixels(4));
		setPanelColor(TRANSLUCENT);

		_frame = new LinearLayout(context);
		_frame.setOrientation(LinearLayout.VERTICAL);
		_arrowUp = new ArrowView(context, true);
		_arrowDown = new ArrowView(context, false);
		_panel = new FrameLayout(context);
		_panel.setBackgroundDrawable(_panelDrawable);
		_frame.addView(_arrowUp, new LinearLayout.LayoutParams(2 * _arrowSize, _arrowSize));
		_frame.addView(_panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_frame.addView(_arrowDown, new LinearLayout.LayoutParams(2 * _arrowSize, _arrowSize));
		super.setContentView(_frame);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(false);
	}

	/**
	 * Puts the view inside the panel; {@link #getContentView()} still gives the whole popup.
	 */
	@Override
	public void setContentView(View contentView) {
		if (_panel == null) {
			super.setContentView(contentView);
			return;
		}
		_panel.removeAllViews();
		if (contentView != null)
			_panel.addView(contentView);
	}

	public void useOpaqueDrawables() {
		setPanelColor(OPAQUE);
	}

	public void setColorFilter(int color, PorterDuff.Mode mode) {
		ColorFilter filter = new PorterDuffColorFilter(color, mode);
		_panelDrawable.setColorFilter(filter);
		_arrowPaint.setColorFilter(filter);
		_arrowUp.invalidate();
		_arrowDown.invalidate();
	}

	private void setPanelColor(int color) {
		_panelDrawable.setColor(color);
		_arrowPaint.setColor(color);
	}

	/**
	 * Shows the popup under the anchor, or over it when the screen has no room below.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect screen = new Rect();
		anchor.getWindowVisibleDisplayFrame(screen);

		_frame.measure(View.MeasureSpec.makeMeasureSpec(screen.width(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screen.height(), View.MeasureSpec.AT_MOST));
		int width = _frame.getMeasuredWidth();
		// One arrow shows: above the panel or below it.
		int height = _panel.getMeasuredHeight() + _arrowSize;
		int anchorCenter = location[0] + anchor.getWidth() / 2;
		boolean below = location[1] + anchor.getHeight() + height <= screen.bottom || location[1] - height < screen.top;

		_arrowUp.setVisibility(below ? View.VISIBLE : View.GONE);
		_arrowDown.setVisibility(below ? View.GONE : View.VISIBLE);

		// The panel is centred on the anchor as far as the screen allows; the arrow follows the
		// anchor's centre.
		int x = Math.max(screen.left, Math.min(anchorCenter - width / 2, screen.right - width));
		int arrowLeft = Math.max(0, Math.min(anchorCenter - x - _arrowSize, width - 2 * _arrowSize));
		((LinearLayout.LayoutParams) _arrowUp.getLayoutParams()).leftMargin = arrowLeft;
		((LinearLayout.LayoutParams) _arrowDown.getLayoutParams()).leftMargin = arrowLeft;
		_frame.requestLayout();
		int y = below ? location[1] + anchor.getHeight() : location[1] - height;

		if (isShowing())
			update(x, y, -1, -1);
		else
			showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * The arrow: a triangle pointing up (popup under the anchor) or down.
	 */
	private class ArrowView extends View {
		private final boolean _up;
		private final Path _path = new Path();

		ArrowView(Context context, boolean up) {
			super(context);
			_up = up;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			_path.reset();
			if (_up) {
				_path.moveTo(0, h);
				_path.lineTo(w / 2f, 0);
				_path.lineTo(w, h);
			} else {
				_path.moveTo(0, 0);
				_path.lineTo(w / 2f, h);
				_path.lineTo(w, 0);
			}
			_path.close();
			canvas.drawPath(_path, _arrowPaint);
		}
	}
}
