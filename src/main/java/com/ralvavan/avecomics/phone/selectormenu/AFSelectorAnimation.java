/*
 * Moves an AFSelectorMenu cursor offset from one value to another with quadratic ease-in-out on a
 * background thread, posting each value to the menu's handler, which sets _currentCursorPadding
 * and redraws.
 */
package com.ralvavan.avecomics.phone.selectormenu;

public class AFSelectorAnimation
{

	private AFSelectorMenu _selectorMenu;
	private int _from;
	private int _to;
	private float _speed = .1f;
	private int _currentValue = 0;
	private volatile boolean _isRunning;
	private volatile Thread _animThread;
	private Runnable onAnimationEnd = null;

	public AFSelectorAnimation(AFSelectorMenu context, int from, int to, float speed)
	{
		_selectorMenu = context;
		_from = from;
		this._currentValue = this._from;

		_to = to;

		_speed = speed;
		_isRunning = false;
	}

	/**
	 * Ignored while an animation is running; each start uses a new thread.
	 */
	public void startAnimation()
	{

		if (_isRunning == false)
		{
			_isRunning = true;
			Thread anim = new Thread(new Runnable()
			{
				public void run()
				{
					playAnimation();
				}
			});
			_animThread = anim;
			anim.start();
		}
	}

	/**
	 * Ends the step loop early; the final value and onAnimationEnd are still posted.
	 */
	public void stopAnimation()
	{
		_isRunning = false;
	}

	/**
	 * Steps every 25 ms with count growing by _speed, so a speed of 0.1 gives about ten steps.
	 * Posted runnables read _currentValue when they run, so one may show a later value.
	 */
	private synchronized void playAnimation()
	{

		float count = 0;

		while (count < 1 && _isRunning)
		{
			try
			{
				wait(25);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			_currentValue = (int) easeInOutQuad(count, _from, _to - _from, 1);
			
			count += _speed;

			_selectorMenu._mHandler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					_selectorMenu._currentCursorPadding = _currentValue;
					_selectorMenu.display();
				}
			});
		}

		try
		{
			wait(25);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// At t = 1 the ease returns b + c, which is exactly _to.
		_currentValue = (int) easeInOutQuad(1, _from, _to - _from, 1);
		_selectorMenu._mHandler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				_selectorMenu._currentCursorPadding = _currentValue;
				_selectorMenu.display();				
			}
		});
		// Only the thread started last may clear the flag, so an earlier thread ending cannot mark
		// a newer animation as stopped.
		if (_animThread == Thread.currentThread())
			_isRunning = false;

		if (onAnimationEnd != null)
			_selectorMenu._mHandler.post(onAnimationEnd);

	}

	public float easeInOutQuad(float t, float b, float c, float d)
	{
		if ((t /= d / 2) < 1)
			return c / 2 * t * t + b;
		return -c / 2 * ((--t) * (t - 2) - 1) + b;
	}

	public void setOnAnimationEnd(Runnable onAnimationEnd)
	{
		this.onAnimationEnd = onAnimationEnd;
	}
}
