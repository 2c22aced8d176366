/*
 * Builds a JBox2D world once, from any thread, and then on the main thread binds touches and
 * starts a tick loop. Each tick steps the world and moves the elements to their bodies, and it
 * posts the next tick only while a world exists, the page is started and the controller is not
 * paused. The _ticking flag keeps a single tick chain posted. setPaused and setPageIsStarted
 * restart that chain when conditions allow, destroyTick cancels it, and destroyWorld drops the
 * world so the next tick returns. Pixels become metres with y negated on the way in, and go back
 * the same way in updateViews.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the physics world of an LEPhysicsLight: the walls are the element's frame, and every other
 * element of the page lying inside it is a body (a box of its size, named by its id). The world is
 * stepped 60 times a second while the page is started and not paused, and the elements follow
 * their bodies. Units: 50 page pixels a metre, y upwards.
 */
public class LEPhysicsLightController {

	/**
	 * Pixels per metre. Example: 100 px becomes 2 m.
	 */
	private static final float PTM = 50f;
	/**
	 * Used both as the physics time step and as the delay between ticks: (long) (1000 / 60) is 16
	 * ms.
	 */
	private static final float STEP = 1f / 60f;

	private final LEPhysicsLightDescription _description;
	private final HashMap<String, LayoutElement<?>> _children;
	private final LEPhysicsLight _mainLayout;
	private final LEPhysicsLightListener _contactListener = new LEPhysicsLightListener(
			new ArrayList<PhysicsCollisionAction>());
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final List<PhysicsBody> _bodies = new ArrayList<PhysicsBody>();
	private final Map<PhysicsBody, LayoutElement<?>> _views = new HashMap<PhysicsBody, LayoutElement<?>>();

	/**
	 * Volatile so the main thread sees the world published by createWorld. Readers copy it to a
	 * local first.
	 */
	private volatile World _world;
	private PhysicsBody _selected;
	/**
	 * Starts paused: ticking needs setPaused(false) and setPageIsStarted(true).
	 */
	private boolean _paused = true;
	private boolean _pageStarted = false;
	private double _scale = 1;
	/**
	 * True while a tick is posted, so scheduleTick never starts a second chain.
	 */
	private boolean _ticking = false;

	private final Runnable _tick = new Runnable() {
		@Override
		public void run() {
			// Cleared first, so the scheduleTick at the end can post again. An early return ends
			// the chain until a setter reschedules it.
			_ticking = false;
			World world = _world;
			if (world == null || _paused || !_pageStarted) {
				return;
			}
			// One step of 1/60 s with 8 velocity and 3 position iterations.
			world.step(STEP, 8, 3);
			updateViews();
			scheduleTick();
		}
	};

	public LEPhysicsLightController(LEPhysicsLightDescription description, HashMap<String, LayoutElement<?>> children,
			LEPhysicsLight mainLayout) {
		_description = description;
		_children = children;
		_mainLayout = mainLayout;
	}

	/**
	 * Builds the world (may run off the UI thread).
	 */
	public synchronized void createWorld() {
		// Synchronized with destroyWorld. A second call does nothing while a world exists.
		if (_world != null) {
			return;
		}
		// Since y points up, negative y gravity pulls elements down the page.
		World world = new World(new Vec2(0, -10f));
		world.setContactListener(_contactListener);

		Constants.Rect frame = _description.getRect();
		// y is negated. Example: frame origin (100, 200), size 500 x 400 gives left 2, top -4,
		// right 12, bottom -12.
		float left = frame.origin.x / PTM;
		float top = -frame.origin.y / PTM;
		float right = (frame.origin.x + frame.size.width) / PTM;
		float bottom = -(frame.origin.y + frame.size.height) / PTM;
		// A default BodyDef is static in JBox2D, so the four edges form a fixed closed box.
		Body walls = world.createBody(new BodyDef());
		addEdge(walls, left, top, right, top);
		addEdge(walls, right, top, right, bottom);
		addEdge(walls, right, bottom, left, bottom);
		addEdge(walls, left, bottom, left, top);

		_bodies.clear();
		_views.clear();
		if (_children != null) {
			for (Map.Entry<String, LayoutElement<?>> child : _children.entrySet()) {
				LayoutElement<?> le = child.getValue();
				// The physics element itself and elements without a description get no body.
				if (le == null || le == _mainLayout || le.getLayoutElementDescription() == null) {
					continue;
				}
				Constants.Rect r = le.getLayoutElementDescription().getRect();
				// Only the centre must be inside the frame, so an element partly outside still
				// gets a body.
				if (!frame.contains(r.getCenter())) {
					continue;
				}
				_bodies.add(createBody(world, child.getKey(), r));
				// Maps the body just added to its element.
				_views.put(_bodies.get(_bodies.size() - 1), le);
			}
		}
		// The world is published only after the lists are filled, so isWorldCreated never reports
		// a half-built world.
		_world = world;
		// Touch binding and the first tick touch views, so they run on the main looper.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				bindViews();
				scheduleTick();
			}
		});
	}

	private static void addEdge(Body body, float x1, float y1, float x2, float y2) {
		EdgeShape edge = new EdgeShape();
		edge.set(new Vec2(x1, y1), new Vec2(x2, y2));
		body.createFixture(edge, 0);
	}

	private PhysicsBody createBody(World world, String id, Constants.Rect r) {
		PhysicsBody pb = new PhysicsBody();
		pb.setIdBody(id);
		pb.setIdImg(id);
		pb.setBodyName(id);
		pb.setEnable(true);
		pb.setDraggable(true);
		pb.setGravityScale(1f);
		// Centre in metres with y negated. Example: rect (150, 250) of size 100 x 50 gives (4,
		// -5.5).
		pb.setPosOrigin(new PointF((r.origin.x + r.size.width / 2) / PTM, -(r.origin.y + r.size.height / 2) / PTM));

		BodyDef def = new BodyDef();
		def.type = BodyType.DYNAMIC;
		def.position.set(pb.getPosOrigin().x, pb.getPosOrigin().y);
		Body body = world.createBody(def);
		PolygonShape box = new PolygonShape();
		// setAsBox takes half sizes: 100 x 50 px gives 1 x 0.5 m.
		box.setAsBox(r.size.width / 2 / PTM, r.size.height / 2 / PTM);
		FixtureDef fixture = new FixtureDef();
		fixture.shape = box;
		fixture.density = 1f;
		fixture.friction = 0.3f;
		body.createFixture(fixture);
		// The Box2D body and its PhysicsBody point at each other.
		body.setUserData(pb);
		pb.setBody(body);
		return pb;
	}

	/** A touch on the element of a draggable body selects that body. */
	@SuppressLint("ClickableViewAccessibility")
	private void bindViews() {
		for (final Map.Entry<PhysicsBody, LayoutElement<?>> entry : _views.entrySet()) {
			entry.getValue().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only a DOWN on an enabled, draggable body selects it. Returning false lets
					// the element still handle the touch.
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN && entry.getKey().isDraggable()
							&& entry.getKey().isEnable()) {
						_selected = entry.getKey();
						_contactListener.setDragged(true);
					}
					return false;
				}
			});
		}
	}

	private void updateViews() {
		for (Map.Entry<PhysicsBody, LayoutElement<?>> entry : _views.entrySet()) {
			Body body = entry.getKey().getBody();
			LayoutElement<?> le = entry.getValue();
			Constants.Rect bounds = le.getBounds();
			Vec2 pos = body.getPosition();
			// Metres back to pixels, scaled, and shifted from centre to corner. Example: x 4,
			// scale 1, width 100 gives 200 - 50 = 150.
			bounds.origin.x = (float) (pos.x * PTM * _scale - bounds.size.width / 2);
			bounds.origin.y = (float) (-pos.y * PTM * _scale - bounds.size.height / 2);
			le.updateBounds();
			// The angle is in radians with y up, so it is negated for a y-down screen.
			le.setRotation((float) Math.toDegrees(-body.getAngle()));
		}
	}

	private void scheduleTick() {
		if (!_ticking && _world != null && !_paused && _pageStarted) {
			_ticking = true;
			// Waits one step, 16 ms, before the next tick.
			_handler.postDelayed(_tick, (long) (STEP * 1000));
		}
	}

	public void destroyTick() {
		// Clearing the flag lets a later scheduleTick post again.
		_handler.removeCallbacks(_tick);
		_ticking = false;
	}

	public synchronized void destroyWorld() {
		// With no world, the next tick returns and scheduleTick posts nothing.
		_world = null;
		_selected = null;
		_bodies.clear();
		_views.clear();
	}

	public boolean isWorldCreated() {
		return _world != null;
	}

	/** Puts every body back where it started, at rest. */
	public void reset() {
		// Each body goes back to its start position with angle 0 and no velocity. Waking it lets
		// it fall again at once.
		for (PhysicsBody pb : _bodies) {
			Body body = pb.getBody();
			body.setTransform(new Vec2(pb.getPosOrigin().x, pb.getPosOrigin().y), 0);
			body.setLinearVelocity(new Vec2(0, 0));
			body.setAngularVelocity(0);
			body.setAwake(true);
		}
		// The views are updated on the main thread, even when paused.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				updateViews();
			}
		});
	}

	public void setPageIsStarted(boolean started) {
		_pageStarted = started;
		// Restarts ticking if the page is started and the controller is not paused.
		scheduleTick();
	}

	public void setPaused(boolean paused) {
		_paused = paused;
		scheduleTick();
	}

	public void setScale(double scale) {
		// Used only by updateViews when placing elements. It does not change the world.
		_scale = scale;
	}

	/**
	 * The vector is used as given, in world units with y up.
	 */
	public void setGravityAcc(PointF gravity) {
		World world = _world;
		if (world != null) {
			world.setGravity(new Vec2(gravity.x, gravity.y));
		}
	}

	public void setToggleBodyEnable(String bodyName, boolean enable) {
		for (PhysicsBody pb : _bodies) {
			// Bodies are matched by name, which createBody sets to the element id. An inactive
			// body leaves the simulation and its element is hidden.
			if (bodyName != null && bodyName.equals(pb.getBodyName())) {
				pb.setEnable(enable);
				pb.getBody().setActive(enable);
				LayoutElement<?> le = _views.get(pb);
				if (le != null) {
					le.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
	}

	public List<PhysicsBody> getBodyList() {
		return _bodies;
	}

	public PhysicsBody getSelectedBody() {
		return _selected;
	}

	public boolean isABodySelected() {
		return _selected != null;
	}

	public void setGestureIsFinish(boolean finished) {
		if (_selected != null) {
			_selected.setGestureEnd(finished);
		}
	}

	public void stopBody() {
		if (_selected != null) {
			_selected.getBody().setLinearVelocity(new Vec2(0, 0));
			_selected.getBody().setAngularVelocity(0);
		}
	}

	public void stopBodyIfNotDropable() {
		// A droppable body keeps its speed when released.
		if (_selected != null && !_selected.isDropable()) {
			stopBody();
		}
	}

	public void unselectDragView() {
		_selected = null;
	}

	/** Moves the selected body at the given speed (x negated, as the gesture well computes it). */
	public void dragBody(PointF speed) {
		if (_selected != null) {
			_selected.getBody().setAwake(true);
			// x is negated and y is used as given. Waking the body makes a sleeping body move at
			// once.
			_selected.getBody().setLinearVelocity(new Vec2(-speed.x, speed.y));
		}
	}

	public LEPhysicsLightListener getContactList() {
		return _contactListener;
	}

	public LayoutElement<LEPhysicsLightDescription> getMainLayout() {
		return _mainLayout;
	}
}
