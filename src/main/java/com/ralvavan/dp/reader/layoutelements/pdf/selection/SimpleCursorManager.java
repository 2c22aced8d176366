package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;

/**
 * The two handles of a text selection, shown in the page view at the start and at the end of the
 * selection. Grabbing a handle tells the listener, which lets the selection grow from the other
 * end; the touch then goes on to the selection below.
 */
public class SimpleCursorManager {

	/** One handle: its view and the point of the view (fractions) that sits on the text. */
	public static class SelectionCursor {

		final ImageView _view;
		final int _width;
		final int _height;
		float _surfaceX = 0.5f;
		float _surfaceY = 0f;

		public SelectionCursor(Context context, int width, int height, int touchWidth, int touchHeight) {
			_width = Math.max(width, touchWidth);
			_height = Math.max(height, touchHeight);
			_view = new ImageView(context);
			_view.setLayoutParams(new FrameLayout.LayoutParams(_width, _height));
		}

		/**
		 * @param drawable the handle picture
		 * @param scale size of the picture in the view (fraction)
		 * @param gravity unused placement of the picture: it is centred
		 */
		public SelectionCursor cursor(int drawable, float scale, int gravity) {
			_view.setImageResource(drawable);
			_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int pad = (int) (_width * (1 - scale) / 2);
			_view.setPadding(pad, pad, pad, pad);
			return this;
		}

		public SelectionCursor positionSurface(float x, float y) {
			_surfaceX = x;
			_surfaceY = y;
			return this;
		}

		void place(float x, float y) {
			_view.setTranslationX(x - _surfaceX * _width);
			_view.setTranslationY(y - _surfaceY * _height);
		}
	}

	private final SelectionCursor[] _cursors;
	private final CursorListener _listener;
	private SelectionCursor _grabbed;
	private PDFTextSelector.SelectionDirection _direction = PDFTextSelector.SelectionDirection.FORWARD;
	private boolean _active = true;

	@SuppressLint("ClickableViewAccessibility")
	public SimpleCursorManager(SelectionCursor[] cursors, CursorListener listener) {
		_cursors = cursors;
		_listener = listener;
		for (int i = 0; i < cursors.length; i++) {
			final SelectionCursor cursor = cursors[i];
			// the first handle is the start of the selection: grabbing it moves the start
			final PDFTextSelector.SelectionDirection direction = i == 0 ? PDFTextSelector.SelectionDirection.BACKWARD
					: PDFTextSelector.SelectionDirection.FORWARD;
			cursor._view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (_active && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						_grabbed = cursor;
						_direction = direction;
						_listener.onCursorSelected(SimpleCursorManager.this);
					}
					return false;
				}
			});
		}
	}

	public void activate() {
		_active = true;
		for (SelectionCursor cursor : _cursors) {
			cursor._view.setEnabled(true);
		}
	}

	public void desactivate() {
		_active = false;
		stopSelection();
		for (SelectionCursor cursor : _cursors) {
			cursor._view.setEnabled(false);
		}
	}

	public PDFTextSelector.SelectionDirection getDirection() {
		return _direction;
	}

	public boolean isExpanding() {
		return _grabbed != null;
	}

	public void stopSelection() {
		if (_grabbed != null) {
			_grabbed = null;
			_listener.onCursorLostFocus(this);
		}
	}

	public void showCarets(PDFTextAnnotation annotation, ViewGroup parent, PDFTextHelper helper, DisplayContext context) {
		RectF[] rects = annotation == null ? null : annotation.getEnclosingRects();
		if (parent == null || rects == null || rects.length == 0) {
			hideCarets(annotation, parent, helper);
			return;
		}
		RectF first = rects[0];
		RectF last = rects[rects.length - 1];
		_cursors[0].place(first.left, first.bottom);
		if (_cursors.length > 1) {
			_cursors[1].place(last.right, last.bottom);
		}
		for (SelectionCursor cursor : _cursors) {
			if (cursor._view.getParent() != parent) {
				if (cursor._view.getParent() != null) {
					((ViewGroup) cursor._view.getParent()).removeView(cursor._view);
				}
				parent.addView(cursor._view);
			}
		}
	}

	public void hideCarets(PDFTextAnnotation annotation, ViewGroup parent, PDFTextHelper helper) {
		for (SelectionCursor cursor : _cursors) {
			if (cursor._view.getParent() != null) {
				((ViewGroup) cursor._view.getParent()).removeView(cursor._view);
			}
		}
	}
}
