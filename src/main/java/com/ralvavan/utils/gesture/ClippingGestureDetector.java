/*
 * Detects a two-finger hold and reports the rectangle spanned by the two fingers. When the second
 * pointer goes down, both positions are recorded and a delayed runnable is posted on the handling
 * view. If the fingers stay within tolerance until CLIP_TIMEOUT elapses, the runnable passes the
 * rectangle to the listener. A move beyond tolerance, or any other action, removes the pending
 * runnable. The host view must forward its touch events to onTouchEvent.
 */
package com.ralvavan.utils.gesture;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ClippingGestureDetector
{
	/**
	 * Delay in milliseconds, passed to postDelayed, for which both fingers must hold still before
	 * the rectangle is reported.
	 */
	public static final int CLIP_TIMEOUT = 400;
	/**
	 * Positions of pointer indices 0 and 1 taken when the second finger goes down; they are the
	 * rectangle corners and the reference point for testMove.
	 */
	protected Point _p1 = new Point(), 
					_p2 = new Point();
	protected View _handlingView;
	protected OnClippingGestureListener _listener;
	protected Context _context;
	/**
	 * Set when the second finger goes down and cleared by a move beyond tolerance or any other
	 * action; only while it is set are moves checked.
	 */
	protected boolean _gestureDetected = false;
	
	public interface OnClippingGestureListener
	{
		public void onClippingGesture(Rect clippedRect);
	}
	
	public ClippingGestureDetector(Context context, View handler, OnClippingGestureListener listener)
	{
		if (context == null || handler == null || listener == null)
			throw new IllegalArgumentException("Thus parameters are all mandatory"); 
		
		_context = context;
		_handlingView = handler;
		_listener = listener;
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{	
		boolean handled = false;
		// Only the second pointer going down (action index 1) starts a gesture; a third finger
		// going down has index 2, so it falls into the last branch and cancels.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getActionIndex() == 1) 
		{
			_p1.set((int)event.getX(0), (int)event.getY(0));
			_p2.set((int)event.getX(1), (int)event.getY(1));
			_handlingView.postDelayed(_timeoutRunnable, CLIP_TIMEOUT);
			handled = true;
			_gestureDetected = true;
		}
		else if (_gestureDetected && event.getActionMasked() == MotionEvent.ACTION_MOVE)
		{
			if (testMove(event))
				handled = true;
			else
			{
				_handlingView.removeCallbacks(_timeoutRunnable);
				_gestureDetected = false;
			}
		}
		else if (_gestureDetected)
		{
			_gestureDetected = false;
			_handlingView.removeCallbacks(_timeoutRunnable);
		}
		
		return handled;
	}
	
	protected boolean testMove(MotionEvent event)
	{
		// Sums the horizontal and vertical distances of both pointers from their start. For
		// example, each finger moving 3 px right and 4 px down gives 14, which passes if the
		// scaled touch slop is 8 (limit 16).
		float diff = Math.abs(_p1.x - event.getX(0)) + Math.abs(_p1.y - event.getY(0)) 
				+ Math.abs(_p2.x - event.getX(1)) + Math.abs(_p2.y - event.getY(1));
		return (diff < ViewConfiguration.get(_context).getScaledTouchSlop() * 2);
	}
	
	Runnable _timeoutRunnable = new Runnable() 
	{
		
		@Override
		public void run()
		{
			if (_listener != null)
			{
				// min and max order the corners, so the Rect is valid whichever finger is
				// upper-left.
				_listener.onClippingGesture(new Rect(Math.min(ClippingGestureDetector.this._p1.x, ClippingGestureDetector.this._p2.x),
						 Math.min(ClippingGestureDetector.this._p1.y, ClippingGestureDetector.this._p2.y),
						 Math.max(ClippingGestureDetector.this._p1.x, ClippingGestureDetector.this._p2.x),
						 Math.max(ClippingGestureDetector.this._p1.y, ClippingGestureDetector.this._p2.y)));
			}
		}
	};
}
