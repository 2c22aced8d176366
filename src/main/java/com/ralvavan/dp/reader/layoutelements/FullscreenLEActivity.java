/*
 * Hosts one layout element alone in a full-screen, title-less activity. onCreate rebuilds the
 * element from the serialized description in the intent, wraps it in an EventWellLayout that
 * routes touch events to the element's event-well listener, runs loadManually and then restores
 * the injected state. Pause and resume are passed on to the element. On finish or destroy,
 * whichever comes first, the element's saved state is dispatched once to
 * FullscreenLEActivityFinishedListener listeners; destroy then unregisters and destroys the
 * element.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

/**
 * Shows one layout element alone, full screen. The description comes in the extra "leDescription"
 * with the element's state injected; when the activity finishes, the element's state goes back to
 * the reader through FullscreenLEActivityFinishedListener.
 */
public class FullscreenLEActivity extends Activity {

	private static final String TAG = "FullscreenLEActivity";
	/**
	 * Intent extra key; its value must be a serializable LayoutElementDescription.
	 */
	public static final String EXTRA_LE_DESCRIPTION = "leDescription";

	/** Implemented by the reader: shows an element of the page in this activity. */
	public interface FullscreenLEActivityRequestListener {

		public void onFullscreenActivityRequest(LayoutElement<?> layoutElement, Intent intent, int maxCacheSize,
				int time);

		public void onFullscreenActivityRequest(LayoutElement<?> layoutElement);
	}

	/** Told when the fullscreen activity closes, with the state of its element. */
	public interface FullscreenLEActivityFinishedListener {

		public void onFullscreenActivityFinished(LayoutElementState state);
	}

	/**
	 * Null when the extra is missing or the factory gives no element, and again after onDestroy.
	 */
	private LayoutElement<?> _layoutElement;
	private EventWellLayout _eventWell;
	/**
	 * Set by the first sendState so finish and onDestroy together dispatch only once.
	 */
	private boolean _stateSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		_eventWell = new EventWellLayout(this);
		_eventWell.setBackgroundColor(Color.BLACK);
		setContentView(_eventWell);

		LayoutElementDescription description = (LayoutElementDescription) getIntent().getSerializableExtra(
				EXTRA_LE_DESCRIPTION);
		_layoutElement = description == null ? null : LayoutElementFactory.getLayoutElement(description, this);
		if (_layoutElement == null) {
			Log.w(TAG, "No layout element to show");
			// finish sends a null state, since there is no element to save.
			finish();
			return;
		}
		// Set before the layout params so updateBounds leaves this full-size frame alone instead
		// of applying page bounds.
		_layoutElement.setInFullscreen(true);
		_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		if (_layoutElement.getEventWellListener() != null) {
			_eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());
		}
		_eventWell.addView(_layoutElement);
		_layoutElement.loadManually();
		// Restored after loadManually so the injected state applies to loaded, started content.
		_layoutElement.restoreInstanceState(description.getInjectedState());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_layoutElement != null) {
			_layoutElement.onActivityPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_layoutElement != null) {
			_layoutElement.onActivityResume();
		}
	}

	@Override
	public void finish() {
		// Saves the state while the element is still alive, before the activity is torn down.
		sendState();
		super.finish();
		// Zero resources disable the closing transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// Covers destruction without a finish call; after finish the flag makes this a no-op.
		sendState();
		if (_layoutElement != null) {
			if (_layoutElement.getEventWellListener() != null) {
				// Unregistered before destroy so the event well stops routing touches to a dead
				// element.
				_eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
			}
			_layoutElement.destroy();
			_layoutElement = null;
		}
		super.onDestroy();
	}

	private void sendState() {
		if (_stateSent) {
			return;
		}
		_stateSent = true;
		// The base LayoutElement returns null unless a subclass saves a state.
		final LayoutElementState state = _layoutElement != null ? _layoutElement.saveInstanceState() : null;
		DispatchListenersManager.getInstance().perform(
				new DispatchEvent<FullscreenLEActivityFinishedListener>(FullscreenLEActivityFinishedListener.class) {
					@Override
					public void dispatch(FullscreenLEActivityFinishedListener listener) {
						listener.onFullscreenActivityFinished(state);
					}
				});
	}
}
