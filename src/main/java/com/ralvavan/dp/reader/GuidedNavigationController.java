/*
 * Connects the reader view's reading-motion detection and navigation callbacks to two bars
 * supplied by the caller: a detector bar offered when a motion is detected, and a navigation bar
 * used while guided navigation runs. Detection callbacks store the latest detect event, which the
 * start, first-motion and previous/next actions later read; a null event means there is nothing to
 * start from. Bar buttons call back here with a sender, which is compared by identity with each
 * bar's view to choose between starting navigation and stepping the navigator. Each move to a
 * motion notifies guided-reading listeners and refreshes which navigation buttons are enabled.
 */
package com.ralvavan.dp.reader;

import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar.OnRMDetectorBarListener;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar.OnRMNavigationBarListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionDetectorListener;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionNavigationListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator.ReadingMotionDirection;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Debug;

public class GuidedNavigationController implements RMDetectorBar.OnRMDetectorBarListener, RMNavigationBar.OnRMNavigationBarListener, OnReadingMotionDetectorListener, OnReadingMotionNavigationListener
{

	private ReaderView _readerView;
	private ReadingMotionNavigator _readingMotionNavigator;
	/**
	 * Latest detection result; set on detection, cleared when no motion is found, and read by the
	 * start paths.
	 */
	private ReadingMotionDetectEvent _lastRMDetectEvent;
	/**
	 * Starts true; when false, the bars are no longer shown automatically on detection, on start
	 * or on motion type "711", though goToFirstRM and goToInitialRM still show the navigation bar.
	 */
	private boolean _isRMNavigationMode;
	private ReflowController _reflowController;
	private DetectorBarListener _detectorManager;
	private NavigationBarListener _navigationManager;

	/**
	 * Implemented by the owner of the navigation bar; the controller only toggles its buttons and
	 * visibility, compares its view with senders and registers itself for its clicks.
	 */
	public interface NavigationBarListener
	{
		public View getRMNavigationBar();

		public void setNextRMButtonEnabled(boolean enabled);

		public void setPreviousRMButtonEnabled(boolean enabled);

		public void setIncreaseZoomRMButtonEnabled(boolean enabled);

		public void setDecreaseZoomRMButtonEnabled(boolean enabled);

		public void setReflowButtonEnabled(boolean enabled);

		public void showGuidedNavBar(boolean show);

		public void setNavigationBarListener(OnRMNavigationBarListener controller);

	}

	/**
	 * Same role for the detector bar: expose its view for sender comparison, show or hide it, and
	 * take this controller as its listener.
	 */
	public interface DetectorBarListener
	{

		public View getRMDetectorBar();

		public void showDetectorGuidedNavBar(boolean show);

		public void setDetectorBarListener(OnRMDetectorBarListener controller);
	}

	public GuidedNavigationController(ReaderView readerView, DetectorBarListener detectorManager, NavigationBarListener navigationManager)
	{
		super();
		
		_readerView = readerView;
		// Registering for both callbacks ties the view's detection and navigation events to this
		// instance.
		_readerView.setOnReadingMotionDetectorListener(this);
		_readerView.setOnReadingMotionNavigationListener(this);

		_detectorManager = detectorManager;
		_detectorManager.setDetectorBarListener(this);
		
		_navigationManager = navigationManager;
		_navigationManager.setNavigationBarListener(this);

		_readingMotionNavigator = _readerView.getReadingMotionNavigator();
		_readingMotionNavigator.setBottomOffset(55); // décallage
		_lastRMDetectEvent = null;
		
		// The view's context must be a ReaderActivity or this cast throws; the reflow controller
		// it returns may be null, which checkGuidedNavBar and goToReflow allow for.
		_reflowController = ((ReaderActivity)_readerView.getContext()).getReflowController();
		_readerView.setOnReadingMotionNavigationListenerReflow(_reflowController);
		
		_isRMNavigationMode = true;
	}

	public ReadingMotionDetectEvent getLastRMDetectEvent()
	{
		return _lastRMDetectEvent;
	}

	/**
	 * Compares motions by reference and records the last one inside dispatch, so a repeated
	 * notification for the same motion object calls no listener method.
	 */
	DispatchEvent<OnStartGuidedReadingListener> dispatchGuidedReadingEvent = new DispatchEvent<OnStartGuidedReadingListener>(OnStartGuidedReadingListener.class)
	{
		@Override
		public void dispatch(OnStartGuidedReadingListener listener)
		{
			ReadingMotion currentMotion = _readingMotionNavigator.getCurrentReadingMotion();
			if (currentMotion != _lastReadingMotion)
			{
				listener.OnStartGuidedReading(currentMotion);
				_lastReadingMotion = currentMotion;
			}
		}
	};
	private ReadingMotion _lastReadingMotion;

	/**
	 * Ignored while the layout container animates. From the detector bar it starts guided
	 * navigation backward at the current scale; from the navigation bar it steps back only if the
	 * navigator is running and not already animating. Any other sender does nothing.
	 */
	public void goToPreviousRM(Object sender)
	{
		if (!_readerView.getCurrentLayoutContainer().getAnimationsManager().isRunning())
		{
			if (sender == _detectorManager.getRMDetectorBar())
			{
				startGuidedNavigation(true, ReadingMotionDirection.BACKWARD);
			}
			else if (sender == _navigationManager.getRMNavigationBar())
			{
				if (_readingMotionNavigator.isRunning() && !_readingMotionNavigator.isAnimationIsRunning())
				{
					_readingMotionNavigator.previous();
				}
			}
		}
	}

	/**
	 * Mirror of goToPreviousRM, using FORWARD when starting and next() when stepping.
	 */
	public void goToNextRM(Object sender)
	{
		if (!_readerView.getCurrentLayoutContainer().getAnimationsManager().isRunning())
		{
			if (sender == _detectorManager.getRMDetectorBar())
			{
				startGuidedNavigation(true, ReadingMotionDirection.FORWARD);

			}
			else if (sender == _navigationManager.getRMNavigationBar())
			{
				if (_readingMotionNavigator.isRunning() && !_readingMotionNavigator.isAnimationIsRunning())
				{
					_readingMotionNavigator.next();
				}
			}
		}
	}

	public void startGuidedNavigation(boolean keepCurrentScale, ReadingMotionDirection readingMotionDirection)
	{
		// Without a stored detect event there is no layout container, target point or motion index
		// to start from, so the call does nothing.
		if (getLastRMDetectEvent() != null)
		{
			if (_isRMNavigationMode)
			{
				_navigationManager.showGuidedNavBar(true);
			}

			// Seeds the navigator's scale reference with the container's present scale before
			// starting, which is what keepCurrentScale requests.
			if (keepCurrentScale)
			{
				_readingMotionNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getScale());
			}

			_readingMotionNavigator.startWithReadingMotion(getLastRMDetectEvent().getLayoutContainer(), getLastRMDetectEvent().getPTarget(), getLastRMDetectEvent().getIndexRM(), readingMotionDirection);
		}
	}
	
	/**
	 * Reading motion guided navigation when if previous or next reading motion is on a content split rz
	 * Not read next rz scene
	 */
	public void startGuidedNavigationWithoutReadingNextSplitedRZ(boolean keepCurrentScale)
	{
		ReadingMotionDetectEvent rmDetectEvent = getLastRMDetectEvent();
		
		if (rmDetectEvent != null)
		{
			
			// Motion type "730" starts without showing the navigation bar, matching
			// onReadingMotionDetected, which also keeps the detector bar hidden for that type.
			if (_isRMNavigationMode && !rmDetectEvent.getReadingMotion().getType().equals("730"))
			{
				_navigationManager.showGuidedNavBar(true);
			}

			if (keepCurrentScale)
			{
				_readingMotionNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getScale());
			}

			_readingMotionNavigator.startWithReadingMotionWithoutReadingNextSplitedRZ(getLastRMDetectEvent().getLayoutContainer(), getLastRMDetectEvent().getPTarget(), getLastRMDetectEvent().getIndexRM());
		}
	}
	

	public void decreaseZoom()
	{
		// Zoom requests are dropped unless guided navigation is running.
		if (_readingMotionNavigator.isRunning())
			_readingMotionNavigator.decreaseZoom();
	}

	public void increaseZoom()
	{
		if (_readingMotionNavigator.isRunning())
			_readingMotionNavigator.increaseZoom();
	}

	/**
	 * From the navigation bar this rewinds a running navigation; from the detector bar it first
	 * shows the navigation bar and initializes the navigator on the current container at the
	 * detected motion's index, then rewinds.
	 */
	public void goToFirstRM(Object sender)
	{
		if (!_readerView.getCurrentLayoutContainer().getAnimationsManager().isRunning())
		{
			if (sender == _navigationManager.getRMNavigationBar())
			{
				if (_readingMotionNavigator.isRunning())
					_readingMotionNavigator.goToFirstRM();
			}
			else if (sender == _detectorManager.getRMDetectorBar())
			{
				_navigationManager.showGuidedNavBar(true);

				_readingMotionNavigator.initializeWithReadingMotion(_readerView.getCurrentLayoutContainer(), _lastRMDetectEvent.getIndexRM());
				_readingMotionNavigator.goToFirstRM();
			}
		}
	}

	public void goToInitialRM()
	{
		// The navigation bar is shown only when resume() reports success.
		if (_readingMotionNavigator.resume())
		{
			_navigationManager.showGuidedNavBar(true);
		}
	}

	public void closeBar(Object sender)
	{
		// Closing the navigation bar also stops navigation; any other sender only hides the
		// detector bar. Both paths then remove the container's mask and animate back to the
		// current page bounds within the spread.
		if (sender == _navigationManager.getRMNavigationBar())
		{
			_navigationManager.showGuidedNavBar(false);
			_readingMotionNavigator.stop();
		}
		else
		{
			_detectorManager.showDetectorGuidedNavBar(false);
		}

		_readerView.getCurrentLayoutContainer().removeMask();
		Constants.Rect relativeSpreadBounds = _readerView.getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
		_readerView.startPageAnimationMoveTo(relativeSpreadBounds, 1.0);
	}

	public void goToReflow()
	{
		// Reflow starts only while guided navigation runs and the reflow controller and its own
		// navigator exist; the debug log reads the scene id of the first reading zone of that
		// navigator's current motion.
		if (_readingMotionNavigator.isRunning() && _reflowController != null && _reflowController.getReadingMotionNavigator() != null)
		{
			if (Debug.LOGENABLED)
			{
				Log.d("guided navigation ctrl", ((ReadingZone) _reflowController.getReadingMotionNavigator().getCurrentReadingMotion().getReadingZones().get(0)).getSceneID());
			}
			_reflowController.performGoToReflow();
		}
	}

	@Override
	public void onReadingMotionDetected(Object sender, ReadingMotionDetectEvent rmDetectEvent)
	{

		// Stored even when the event itself asks to start guided navigation, so a later start call
		// can use it.
		_lastRMDetectEvent = rmDetectEvent;

		// The detector bar is offered only when the event is not a start request, the document's
		// settings enable the detector, navigation mode is on and the motion type is not "730".
		if (!rmDetectEvent.getStartGuidedNavigation())
		{
			if (_readerView.getAVEDocument().getReaderSettings().isRMDetectorActivated())
			{
				boolean isSmartZooming = false;
				
				if (rmDetectEvent.getReadingMotion().getType().equals("730"))
				{
					isSmartZooming = true;
				}
				else
				{
					isSmartZooming = false;
				}

				if (_isRMNavigationMode && !isSmartZooming)
				{
					_detectorManager.showDetectorGuidedNavBar(true);
				}
			}
		}
	}

	public void onReadingMotionNotDetected(Object sender)
	{
		// Clearing the event makes startGuidedNavigation a no-op and getDetectedReadingMotion
		// return null.
		_lastRMDetectEvent = null;
		_detectorManager.showDetectorGuidedNavBar(false);

	}

	public void onRMNavigationEnded()
	{
		stopGuidedNavigation();
	}

	/**
	 * Undoes a start: stops the navigator, removes the view's bottom offset and hides both bars;
	 * also reached when the navigator reports that navigation ended.
	 */
	public void stopGuidedNavigation()
	{
		_readingMotionNavigator.stop();
		_readerView.removeBottomOffset();
		_navigationManager.showGuidedNavBar(false);
		_detectorManager.showDetectorGuidedNavBar(false);
	}

	@Override
	public void onMoveToReadingMotion()
	{
		// Listeners are notified before the buttons are refreshed; for motion type "711" the
		// navigation bar is shown again if navigation mode is on.
		DispatchListenersManager.getInstance().perform(dispatchGuidedReadingEvent);
		checkGuidedNavBar();
		ReadingMotion rm = _readingMotionNavigator.getCurrentReadingMotion();
		if (rm != null && rm.getType().equals("711") && _isRMNavigationMode)
		{
			_navigationManager.showGuidedNavBar(true);
		}
	}

	/**
	 * Each button's enabled state comes from the navigator's availability for that action; reflow
	 * also needs a non-null reflow controller.
	 */
	public void checkGuidedNavBar()
	{
		_navigationManager.setReflowButtonEnabled(_reflowController != null && _reflowController.isAvailableReflow());
		_navigationManager.setPreviousRMButtonEnabled(_readingMotionNavigator.isAvailablePrevious());
		_navigationManager.setNextRMButtonEnabled(_readingMotionNavigator.isAvailableNext());
		_navigationManager.setDecreaseZoomRMButtonEnabled(_readingMotionNavigator.isAvailableDecreaseZoom());
		_navigationManager.setIncreaseZoomRMButtonEnabled(_readingMotionNavigator.isAvailableIncreaseZoom());

	}

	public void setRMNavigationMode(boolean isRMNavigationMode)
	{
		_isRMNavigationMode = isRMNavigationMode;
	}
	
	/**
	 * Null when no motion is currently detected.
	 */
	public ReadingMotion getDetectedReadingMotion()
	{
		ReadingMotion res = null;
		
		ReadingMotionDetectEvent event = getLastRMDetectEvent();
		if(event != null)
		{
			res = event.getReadingMotion();
		}
		
		return res;
	}

	public void startSmartZooming(Constants.Point p, LayoutContainer layoutContainer)
	{
		// Unlike startGuidedNavigation, the scale reference is the container's maximum zoom, and
		// no bar is shown.
		_readingMotionNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getZoomMax());
		_readingMotionNavigator.startSmartZooming(p, layoutContainer);
	}

}
