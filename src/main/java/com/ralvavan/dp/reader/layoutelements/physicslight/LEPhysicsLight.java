/*
 * Hosts a jbox2d-based physics world inside a layout element and ties its lifecycle, the
 * accelerometer and scripted actions to an LEPhysicsLightController. onPreload builds the
 * controller and gesture listener in a paused, not-started state. onStart registers the
 * accelerometer and submits world creation to a shared static executor; the creation runnable
 * starts and unpauses the controller under _startLock unless onPause has already cancelled it.
 * Accelerometer readings are remapped for display rotation into gravity, and onUnload, onDestroy
 * and detaching reset or tear the world down.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.OrientationLockListener;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsDebugView;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LEPhysicsLight extends LayoutElement<LEPhysicsLightDescription> implements SensorEventListener, IGenActionExecutor<Map<String,String>> {

	/**
	 * Shared by every instance. Because this queue is unbounded, the ThreadPoolExecutor never
	 * grows past its single core thread, so world creations from all instances run one after
	 * another.
	 */
	private static BlockingQueue<Runnable> sExecutorQueue = new LinkedBlockingQueue<Runnable>();
	private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, Runtime.getRuntime().availableProcessors(), 200, TimeUnit.MILLISECONDS, sExecutorQueue);

	private LEPhysicsLightController _physicsController;
	private SensorManager _sensorManager;
	private Sensor _accelerometer;

	private LEPhysicsLightEventWellListener _gestureDetector;

	private PointF _gravity;

    /**
     * Future of the pending world creation; onPause cancels it with interruption.
     */
    private Future _worldCreation;

	private PhysicsDebugView _debugView;

    private int _orientation;
    private int _rotation;

	/**
	 * Serialises the runnable's start block with onPause, so a pause lands either before it (the
	 * interrupt is seen and the block is skipped) or after it (setPaused(true) wins).
	 */
	private final Object _startLock = new Object();

	/**
	 * createWorld runs outside the lock, so a cancel that arrives during creation only takes
	 * effect at the interrupt check below.
	 */
	private Runnable _worldCreationRunnable = new Runnable() {
		@Override
		public void run() {
			_physicsController.createWorld();
            // _worldCreation may not be assigned yet; a cancel interrupts this thread
            synchronized (_startLock) {
            if (!Thread.currentThread().isInterrupted()) {
                _physicsController.setPageIsStarted(true);
                // Unpauses only when visible; a hidden element is unpaused later by setVisibility
                // once isWorldCreated is true.
                if (getVisibility() == VISIBLE) {
                    _physicsController.setPaused(false);
                }
                if (_layoutElementDescription.isDebugActivate())
                    _debugView.updateBodyList(_physicsController.getBodyList());
                // Loaded is reached only on this path; an interrupted creation leaves the Loading
                // state set in onPreload.
                setLoadContentState(Status.LoadState.Loaded);
            }
            }
		}
	};
	
	/**
	 * Drops creation tasks that are still queued; a task already running is not stopped. purge
	 * also removes cancelled Futures from the queue.
	 */
	public static void clearStatics() {
		sExecutorQueue.clear();
		sExecutor.purge();
	}

	public LEPhysicsLight(Context context) {
		super(context);
	}

	@Override
	public void onPreload() {
		setLoadContentState(Status.LoadState.Loading);
        // The controller gets the description, the parent container's children and this view.
        _physicsController = new LEPhysicsLightController(_layoutElementDescription, _parentLayoutContainer.getChildrenCollection(), this);
		_gestureDetector = new LEPhysicsLightEventWellListener(this, _physicsController);
        // Starts not started and paused, so nothing ticks until the creation runnable flips both
        // flags.
        _physicsController.setPageIsStarted(false);
        _physicsController.setPaused(true);
        // Caches orientation and rotation for onSensorChanged.
        updateRotation();
	}

	@Override
	public void onLoad() {
		if (_layoutElementDescription.getBGroundColor() != null) {
			// The description colour is RGBA and is converted to the ARGB form that
			// Color.parseColor reads.
			setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(_layoutElementDescription.getBGroundColor())));
		}
	}

	@Override
	public void onActivityPause() {
		// Pausing first cancels any pending creation and pauses the controller before reset runs
		// in onUnload.
		onPause();
		onUnload();
	}

	@Override
	public void onActivityResume() {
		// Resume goes through onStart, which submits world creation again.
		onStart();
	}

	@Override
	public void onStart() {
		// A fresh vector on each start; onSensorChanged then mutates it in place.
		_gravity = new PointF();

		if (_layoutElementDescription.getAccelerometer()) {
			_sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
			_accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Without an accelerometer, registration and the orientation lock are skipped;
			// onUnload tests the same field, so lock and unlock stay paired.
			if (_accelerometer != null) {
				_sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				// Broadcasts a lock to every OrientationLockListener; onUnload broadcasts the
				// matching unlock.
				DispatchListenersManager.getInstance().perform(new DispatchEvent<OrientationLockListener>(OrientationLockListener.class) {
					@Override
					public void dispatch(OrientationLockListener listener) {
						listener.onOrientationLocked();
					}
				});
			}
		}

		if (_layoutElementDescription.isDebugActivate()) {
			setBackgroundColor(Color.RED);

			// The debug view is created once per instance and added to the parent container.
			if (_debugView == null) {
				_debugView = new PhysicsDebugView(getContext(), getBounds());
				setWillNotDraw(false);
				getLayoutContainerParent().addView(_debugView);
			}
		}

		// Returns at once; the Loaded state arrives only when the runnable finishes on the
		// executor thread.
		_worldCreation = sExecutor.submit(_worldCreationRunnable);
	}

	@Override
	public void onPause() {
		// Holding the lock keeps cancel and setPaused from interleaving with the runnable's start
		// block.
		synchronized (_startLock) {
        // Cancelling a future that has already completed simply returns false.
        if (_worldCreation != null && !_worldCreation.isCancelled())
			_worldCreation.cancel(true);

		_physicsController.setPaused(true);
		}
	}

	@Override
	public void onUnload() {
		// Resets the bodies and marks the page not started; the world itself stays allocated until
		// destroyWorld.
		_physicsController.reset();
        _physicsController.setPageIsStarted(false);
		if (_layoutElementDescription.getAccelerometer() && _accelerometer != null) {
			_sensorManager.unregisterListener(this);
			DispatchListenersManager.getInstance().perform(new DispatchEvent<OrientationLockListener>(OrientationLockListener.class) {
				
				@Override
				public void dispatch(OrientationLockListener listener) {
					listener.onOrientationUnlocked();
				}
			});
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pauses first, cancelling any creation still in flight, then destroys the tick and the
		// world.
		onPause();
		_physicsController.destroyTick();
		_physicsController.destroyWorld();
	}

	@Override
	public void onDestroy() {
		_physicsController.destroyTick();
		_physicsController.destroyWorld();
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		// Both the controller and the debug view take the parent scale rather than factorScale
		// itself.
		_physicsController.setScale(getParentScale());
        if (_layoutElementDescription.isDebugActivate())
		    _debugView.setScale((float)getParentScale());
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _gestureDetector;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRotation();
    }

    /**
     * Called from onPreload and on every configuration change, so the sensor mapping follows the
     * current screen rotation.
     */
    void updateRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        _orientation = config.orientation;
        _rotation = windowManager.getDefaultDisplay().getRotation();
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // When rotation and orientation disagree, as on devices whose natural orientation is
            // landscape, the sensor axes are used directly and negated; otherwise x and y are
            // swapped. For example, values (0.4, 9.8) in the else branch give gravity (9, 0),
            // because each int cast truncates toward zero.
            if (((_rotation == Surface.ROTATION_0) || (_rotation == Surface.ROTATION_180)) && _orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    ((_rotation == Surface.ROTATION_90) || (_rotation == Surface.ROTATION_270)) && _orientation == Configuration.ORIENTATION_PORTRAIT
                    ) {
    			_gravity.x = -((int) event.values[0]);
    			_gravity.y = -((int) event.values[1]);
            } else {
    			_gravity.x = (int) event.values[1];
    			_gravity.y = -((int) event.values[0]);
    
            }
			_physicsController.setGravityAcc(_gravity);
		}
	}

	/**
	 * Unknown action names are ignored. "reset" runs on the calling thread, while the toggles are
	 * parsed on _handler and the parser calls back into executeGenericParserResult.
	 */
	public void executeGenAction(AveGenAction genericAction) {
		if (genericAction.getActionName().equals("reset")) {
			_physicsController.reset();

		} else if (genericAction.getActionName().equals("toggleBodyEnable")) {
			Runnable parserRunnable = new Runnable() {

				@Override
				public void run() {
					GenActionDataParser parser = new GenActionDataParser(genericAction);
					parser.setIGenActionExecutor(LEPhysicsLight.this);
					parser.execute();
				}
			};
			_handler.post(parserRunnable);

		} else if (genericAction.getActionName().equals("toggleBodyEnableMaze")) {
			Runnable parserRunnable = new Runnable() {

				@Override
				public void run() {
					GenActionDataParser parser = new GenActionDataParser(genericAction);
					parser.setIGenActionExecutor(LEPhysicsLight.this);
					parser.execute();
				}
			};
			_handler.post(parserRunnable);
		}
	}

	@Override
	public void executeGenAction(View Sender, AveGenAction genericAction) {
		// The sender is ignored.
		executeGenAction(genericAction);

	}

	@Override
	public void executeGenericParserResult(AveGenAction genericAction, List<Map<String,String>> actionData) {
		// If the keys are missing, setToggleBodyEnable is still called, with a null name and
		// false.
		String bodyName = null;
		boolean isEnable = false;
		
		if (genericAction.getActionName().equals("toggleBodyEnable")) {
			if (actionData != null && actionData.size() > 0) {
                // Only the first map of the parsed data is used.
                Map<String,String> data = actionData.get(0);
				if (data != null && data.size() > 0) {
					

					if (data.get("bodyName") != null) {
						bodyName = data.get("bodyName");
					}
					if (data.get("enable") != null) {
						isEnable = Constants.parseBoolean(data.get("enable"));
					}
					_physicsController.setToggleBodyEnable(bodyName, isEnable);
				}
			}
		} else if (genericAction.getActionName().equals("toggleBodyEnableMaze")) {
			if (actionData != null && actionData.size() > 0) {
                Map<String,String> data = actionData.get(0);
				if (data != null && data.size() > 0) {
					
					// The maze variant always targets the body named "cursor" and ignores any
					// bodyName entry.
					bodyName = "cursor";

					if (data.get("enable") != null) {
						isEnable = Constants.parseBoolean(data.get("enable"));
					}
					_physicsController.setToggleBodyEnable(bodyName, isEnable);

				}
			}
		}
	}

	@Override
	public void setVisibility(final int visibility) {
        
		super.setVisibility(visibility);

        // setVisibility can be called before onPreload has created the controller.
        if (_physicsController != null ) {
            if(getVisibility() != VISIBLE) {
                _physicsController.setPaused(true);
            } else {
                // Unpausing before the world exists is left to the creation runnable.
                if (_physicsController.isWorldCreated())
                    _physicsController.setPaused(false);
            }
        }
    }
}
