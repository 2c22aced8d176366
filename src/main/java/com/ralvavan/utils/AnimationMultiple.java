package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvavan.easing.Easing;

import java.util.EventListener;

/**
 * Animation maker.
 */
public class AnimationMultiple {

	/**
	 * Animation state.
	 */
	public enum AnimationState {
		RUNNING, PAUSED, STOPPED
	}

	/**
	 * Events.
	 */
	private static final int ANIMATION_STARTED = 1;
	private static final int ANIMATION_CHANGED = 2;

	/**
	 * Interpolator.
	 */
	private Easing _animationEasing;

	/**
	 * From/To values.
	 */
	private float[] _fromVals;
	private float[] _toVals;
	private float[] _currentValues;

	/**
	 * Animation time.
	 */
	private long _totalTime;
	/**
	 * Holds the position of the last seek, which getSeek reports.
	 */
	private long _ellapsedTime = 0;

	/**
	 * Animation parameters.
	 */
	private boolean _isReversed;
	/**
	 * The *State fields are the working copies for the current run. A fresh start resets them from
	 * the configured fields, and the handler only changes the copies.
	 */
	private boolean _isReversedState;
	private boolean _isAutoReversed;
	private boolean _isAutoReversedState;
	private boolean _loop;
	private int _repeatCount = 0;
	private int _repeatCountState = 0;

	private AnimationState _state = AnimationState.STOPPED;

	/**
	 * Runtime values.
	 */
	private long _startTime;

	// Delay between two frames, in ms
	private static long frameDelay = 25;

	/**
	 * Handler for animation callback.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper()) {
		/**
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// No break here, so after the start listeners run, the same message goes on to compute
			// the first frame.
			case ANIMATION_STARTED:
				performAnimationMultipleStarted();

			case ANIMATION_CHANGED:

				if (isAnimationRunning()) {
					long currentTime = System.currentTimeMillis();
					long ellapsedTime = System.currentTimeMillis() - _startTime;

					// we haven't yet reached the end of the animation
					if (ellapsedTime <= _totalTime) {
						// Listeners called from seekTo may pause or stop the animation, so the
						// state is checked again before the next frame is queued.
						seekTo(ellapsedTime);

						if (isAnimationRunning())
							_handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay
									- (System.currentTimeMillis() - currentTime)));
					}
					// we have reached the end of the animation
					else {
						// The last frame lands exactly on the end time, even when the timer
						// overshot it.
						seekTo(_totalTime);

						// if the animation was auto reversed we have to reverse
						if (_isAutoReversedState) {
							// The clock restarts and the direction flips for the return leg.
							// Clearing the flag allows only one return leg per run.
							_startTime = currentTime;
							_isReversedState = !_isReversedState;
							_isAutoReversedState = false;

							_handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay
									- (System.currentTimeMillis() - currentTime)));
						} else {
							// the animation is stopped
							_state = AnimationState.STOPPED;

							// we have to loop
							if (_loop || _repeatCountState > 0) {
								// The count drops even when looping, and _loop alone keeps
								// restarting whatever the count is.
								int repeatCountState = _repeatCountState - 1;
								// The state is now STOPPED, so this restart takes the setup path.
								// The start listeners fire again, and the reverse flags go back to
								// their configured values.
								startAnimation();
								_repeatCountState = repeatCountState;
							}
							// no loop we finished the animation
							else {
								performAnimationMultipleEnded();
							}
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * List of listener.
	 */
	private EventListenerList _animationMultipleListeners = new EventListenerList();

	/**
	 * Constructors.
	 */
	public AnimationMultiple() {
		_state = AnimationState.STOPPED;
		_animationEasing = Easing.QUADRATIC_OUT;
	}

	public AnimationMultiple(float fromVal, float toVal, int time) {
		_state = AnimationState.STOPPED;
		_animationEasing = Easing.QUADRATIC_OUT;
		initialize(fromVal, toVal, time);
	}

	public AnimationMultiple(float[] fromVal, float[] toVal, float[] tempVal, int time) {
		_state = AnimationState.STOPPED;
		_animationEasing = Easing.QUADRATIC_OUT;
		initialize(fromVal, toVal, tempVal, time);
	}

	/**
	 * Initialize animation with from/to params
	 */
	private void initialize(float fromVal, float toVal, int time) {
		// An array of the right size is reused instead of reallocated.
		if (_currentValues != null && _currentValues.length == 1)
			_currentValues[0] = fromVal;
		else
			_currentValues = new float[] { fromVal };

		if (_fromVals != null && _fromVals.length == 1)
			_fromVals[0] = fromVal;
		else
			_fromVals = new float[] { fromVal };

		if (_toVals != null && _toVals.length == 1)
			_toVals[0] = toVal;
		else
			_toVals = new float[] { toVal };

		_totalTime = time;
	}

	private void initialize(float fromVal1, float toVal1, float fromVal2, float toVal2, int time) {
		if (_currentValues != null && _currentValues.length == 2) {
			_currentValues[0] = fromVal1;
			_currentValues[1] = fromVal2;
		} else
			_currentValues = new float[] { fromVal1, fromVal2 };

		if (_fromVals != null && _fromVals.length == 2) {
			_fromVals[0] = fromVal1;
			_fromVals[1] = fromVal2;
		} else
			_fromVals = new float[] { fromVal1, fromVal2 };

		if (_toVals != null && _toVals.length == 2) {
			_toVals[0] = toVal1;
			_toVals[1] = toVal2;
		} else
			_toVals = new float[] { toVal1, toVal2 };

		_totalTime = time;
	}

	private void initialize(float[] fromVals, float[] toVals, float[] tempVal, int time) {
		// sanity check
		if (fromVals == null || toVals == null || tempVal == null) {
			// throw a new Exception
			throw new RuntimeException(
					"startAnimation() called with bad parameters. At least one parameter is null.");
		}
		// arrays of different sizes are rejected
		else if (fromVals.length != toVals.length || fromVals.length != tempVal.length) {
			// throw a new Exception
			throw new RuntimeException(
					"startAnimation() called with bad parameters. Float tab have different sizes.");
		} else {
			// init current value
			if (_currentValues == null || _currentValues.length != tempVal.length)
				_currentValues = new float[tempVal.length];

			// The from and to arrays are kept by reference, so changes the caller makes later
			// affect the animation. The start values are copied into _currentValues.
			_fromVals = fromVals;
			_toVals = toVals;
			System.arraycopy(tempVal, 0, _currentValues, 0, tempVal.length);
		}

		_totalTime = time;
	}

	/**
	 * @param index
	 * @return the final value.
	 */
	public float getFinalVal(int index) {
		return _toVals[index];
	}

	/**
	 * @return the current values.
	 */
	public float[] getCurrentVal() {
		// This is the live array, overwritten on each frame and passed to listeners as is.
		return _currentValues;
	}

	/**
	 * @return easing
	 */
	public Easing getAnimationEasing() {
		return _animationEasing;
	}

	/**
	 * Sets the easing.
	 * 
	 * @param easing
	 */
	public void setAnimationEasing(Easing easing) {
		_animationEasing = easing;
	}

	/**
	 * Starts the animation if it is not already running.
	 * 
	 * @param fromVal
	 * @param toVal
	 * @param time
	 */
	public void startAnimation(final float fromVal, final float toVal, final int time) {
		// Calls made while running are ignored, and the current values and duration stay as they
		// were.
		if (!isAnimationRunning()) {
			initialize(fromVal, toVal, time);
			startAnimation();
		}
	}

	public void startAnimation(float fromVal1, float toVal1, float fromVal2, float toVal2, int time) {
		if (!isAnimationRunning()) {
			initialize(fromVal1, toVal1, fromVal2, toVal2, time);
			startAnimation();
		}
	}

	public void startAnimation(float[] fromVal, float[] toVal, float[] tempVal, int time) {
		if (!isAnimationRunning()) {
			initialize(fromVal, toVal, tempVal, time);
			startAnimation();
		}
	}

	/**
	 * Starts the animation.
	 */
	public void startAnimation() {
		// check parameters
		if (_fromVals == null || _toVals == null || _currentValues == null)
			return;

		if (!isAnimationRunning()) {
			_startTime = System.currentTimeMillis() - _ellapsedTime;

			// A resume queues a frame but not ANIMATION_STARTED, so the start listeners don't fire
			// again.
			if (isAnimationPaused()) {
				// animation is in a paused state we unpause it
				_state = AnimationState.RUNNING;
				_handler.sendEmptyMessage(ANIMATION_CHANGED);
				return;
			} else {
				// init state aka setup
				_ellapsedTime = 0;
				_repeatCountState = _repeatCount;
				_isReversedState = _isReversed;
				_isAutoReversedState = _isAutoReversed;

				// starting the animation and setting the time stamp
				_state = AnimationState.RUNNING;
				_startTime = System.currentTimeMillis();
				_handler.sendEmptyMessage(ANIMATION_STARTED);
			}
		}
	}

	/**
	 * Pauses the animation.
	 */
	public void pauseAnimation() {
		if (_state == AnimationState.RUNNING) {
			_state = AnimationState.PAUSED;
			// Both message kinds are removed, so no frame arrives after the pause.
			_handler.removeMessages(ANIMATION_STARTED);
			_handler.removeMessages(ANIMATION_CHANGED);
		}
	}

	/**
	 * Stops the animation.
	 */
	public void stopAnimation() {
		// reset seek
		_ellapsedTime = 0;

		// stop animation
		_state = AnimationState.STOPPED;
		_handler.removeMessages(ANIMATION_STARTED);
		_handler.removeMessages(ANIMATION_CHANGED);

		// Stopped listeners fire on every call, even when the animation was already stopped.
		performAnimationMultipleStopped();
	}

	/**
	 * @return the time ellapsed since the animation start.
	 */
	public long getSeek() {
		return _ellapsedTime;
	}

	/**
	 * Sets the ellapsed time.
	 * 
	 * @param timeEllapsed
	 */
	public void seekTo(long timeEllapsed) {

		// set ellapsed time
		this._ellapsedTime = timeEllapsed;

		if (_toVals != null && _fromVals != null) {
			for (int i = 0; i < _toVals.length; i++) {
				// normal animation
				if (!_isReversedState) {

					// if animation has a duration
					if (_totalTime > 0)
						_currentValues[i] = _animationEasing.ease(timeEllapsed, _fromVals[i], _toVals[i]
								- _fromVals[i], _totalTime);
					else {
						_currentValues[i] = _toVals[i];
					}
				}
				// reversed animation
				else {

					// if animation has a duration
					if (_totalTime > 0)
						_currentValues[i] = _animationEasing.ease(timeEllapsed, _toVals[i], _fromVals[i]
								- _toVals[i], _totalTime);
					else {
						_currentValues[i] = _fromVals[i];
					}
				}
			}

			// call the callback
			performAnimationMultipleChanged(_currentValues);
		}
	}

	public void seekTo(final float percent) {
		// The value is a fraction of the duration: 0.5 with a 2000 ms duration seeks to 1000 ms.
		seekTo((long) (percent * _totalTime));
	}

	public void seekToEnd() {
		this.seekTo(_totalTime);
	}

	public void seekToStart() {
		this.seekTo(0);
	}

	/**
	 * @return true when the animation is running.
	 */
	public boolean isAnimationRunning() {
		return _state == AnimationState.RUNNING;
	}

	/**
	 * @return true if it's in a paused state.
	 */
	public boolean isAnimationPaused() {
		return _state == AnimationState.PAUSED;
	}

	/**
	 * @return true when the animation is stopped.
	 */
	public boolean isAnimationStopped() {
		return _state == AnimationState.STOPPED;
	}

	/**
	 * @param rate
	 *            Sets the Frame Rate for the AnimationMultiple FrameRate => frame / sec.
	 */
	public static void setFrameRate(long rate) {
		// The rate must be positive, since 0 throws ArithmeticException. This is static, so it
		// sets the delay for every instance. A rate of 40 gives a 25 ms delay.
		frameDelay = 1000 / rate;
	}

	/**
	 * Adds a listener to the animation listeners.
	 * 
	 * @param animationMultipleListener
	 *            The listener to add.
	 */
	public void addAnimationMultipleListener(AnimationMultipleListener animationMultipleListener) {
		_animationMultipleListeners.add(AnimationMultipleListener.class, animationMultipleListener);
	}

	/**
	 * Removes a listener from the animation listeners.
	 * 
	 * @param animationMultipleListener
	 *            The listener to remove.
	 */
	public void removeAnimationMultipleListener(AnimationMultipleListener animationMultipleListener) {
		_animationMultipleListeners.remove(AnimationMultipleListener.class, animationMultipleListener);
	}

	public void performAnimationMultipleStarted() {
		for (AnimationMultipleListener timerListener : _animationMultipleListeners
				.getListeners(AnimationMultipleListener.class)) {
			timerListener.onAnimationMultipleStarted(this);
		}
	}

	public void performAnimationMultipleChanged(float[] currentValues) {
		for (AnimationMultipleListener timerListener : _animationMultipleListeners
				.getListeners(AnimationMultipleListener.class)) {
			timerListener.onAnimationMultipleChanged(this, currentValues);
		}
	}

	public void performAnimationMultipleStopped() {
		for (AnimationMultipleListener timerListener : _animationMultipleListeners
				.getListeners(AnimationMultipleListener.class)) {
			timerListener.onAnimationMultipleStopped(this);
		}
	}

	public void performAnimationMultipleEnded() {
		for (AnimationMultipleListener timerListener : _animationMultipleListeners
				.getListeners(AnimationMultipleListener.class)) {
			timerListener.onAnimationMultipleEnded(this);
		}
	}

	public void setAutoReversed(boolean autoReverse) {
		this._isAutoReversed = autoReverse;
	}

	public void setLoop(boolean loop) {
		this._loop = loop;
	}

	public boolean isLooped() {
		return this._loop;
	}

	public void setReversed(boolean reverse) {
		this._isReversed = reverse;

		// While running, the new direction applies only from the next fresh start.
		if (!isAnimationRunning())
			this._isReversedState = _isReversed;
	}

	public boolean isReversed() {
		return _isReversed;
	}

	public void setRepeatCount(int repeatCount) {
		this._repeatCount = repeatCount;
	}

	public int getRepeatCount() {
		return this._repeatCount;
	}

	/**
	 * Public interface.
	 */
	public interface AnimationMultipleListener extends EventListener {

		public void onAnimationMultipleStarted(Object caller);

		public void onAnimationMultipleChanged(Object caller, float[] currentValues);

		public void onAnimationMultipleEnded(Object caller);

		public void onAnimationMultipleStopped(Object caller);

	}

	/**
	 * Public Abstract Class.
	 */
	public abstract static class OnAnimationMultipleChangedListener implements AnimationMultipleListener {
		@Override
		public void onAnimationMultipleStarted(final Object caller) {

		}

		/**
		 * Subclasses only supply the per-frame callback; start, end and stop are ignored.
		 */
		@Override
		public abstract void onAnimationMultipleChanged(final Object caller, float[] currentValues);

		@Override
		public void onAnimationMultipleEnded(final Object caller) {

		}

		@Override
		public void onAnimationMultipleStopped(final Object caller) {

		}
	}

}
