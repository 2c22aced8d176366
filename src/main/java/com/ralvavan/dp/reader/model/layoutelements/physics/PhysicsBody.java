/*
 * Mutable data holder for one physics body. It links a JBox2D Body to the ids used to find its
 * image and drawing, and keeps its position, size, angle, motion settings, collision values, state
 * flags and shape list. It has no logic of its own: other code sets the values and reads them
 * back. PhysicsDebugView, for example, reads the body, position, angle and shapes to draw it, and
 * skips any body whose JBox2D Body is still null.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PhysicsBody {

	private String _idBody;
	private String _idImg = null;
	private String _idDraw;
	/**
	 * PhysicsDebugView reads this as radians and converts it to degrees before rotating the
	 * canvas.
	 */
	private float _angle;
	private float _previousAngle;
	private float _gravityScale;
	private float _linearDamping;
	private boolean _wasEnable;
	private boolean _gestureEnd;
	private boolean _isInside;
	private boolean _isEnable;
	private boolean _fixedRot;
	private boolean _isStatic;
	private boolean _isBullet;
	private int _filterList;
	private int _collisionType;
	private boolean _isDraggable;
	private boolean _isDropable;
	/**
	 * The point fields start as empty objects, so their getters return a value before any setter
	 * runs. The setters store the caller's object itself, so later changes to that object show up
	 * here.
	 */
	private PointF _pos = new PointF();
	private Point _size = new Point();
	private PointF _posOrigin = new PointF();
	/**
	 * This field is read and written only through getPosCurrent and setPosCurrent.
	 */
	private PointF _posPrevious = new PointF();
	private Point _offSetBrush = new Point();
	/**
	 * Stays null until setBody runs, and PhysicsDebugView draws nothing for a body in that state.
	 */
	private org.jbox2d.dynamics.Body _body;
	private List<PhysicsShape> _shapeList = new ArrayList<>();
	private String _bodyName;

	public int getFilterList() {
		return _filterList;
	}

	public void setFilterList(int filterList) {
		this._filterList = filterList;
	}

	public int getCollisionType() {
		return _collisionType;
	}

	public void setCollisionType(int collisionType) {
		this._collisionType = collisionType;
	}

	public boolean isStatic() {
		return _isStatic;
	}

	public void setStatic(boolean isStatic) {
		this._isStatic = isStatic;
	}

	public float getPreviousAngle() {
		return _previousAngle;
	}

	public void setPreviousAngle(float previousAngle) {
		this._previousAngle = previousAngle;
	}

	public boolean isDraggable() {
		return _isDraggable;
	}

	public void setDraggable(boolean isDraggable) {
		this._isDraggable = isDraggable;
	}

	public boolean isDropable() {
		return _isDropable;
	}

	public void setDropable(boolean isDropable) {
		this._isDropable = isDropable;
	}

	public boolean isBullet() {
		return _isBullet;
	}

	public void setBullet(boolean isBullet) {
		this._isBullet = isBullet;
	}

	public boolean isGestureEnd() {
		return _gestureEnd;
	}

	public void setGestureEnd(boolean gestureEnd) {
		this._gestureEnd = gestureEnd;
	}

	public boolean isInside() {
		return _isInside;
	}

	public void setInside(boolean isInside) {
		this._isInside = isInside;
	}

	public boolean isEnable() {
		return _isEnable;
	}

	public void setEnable(boolean isEnable) {
		this._isEnable = isEnable;
	}

	public boolean isWasEnable() {
		return _wasEnable;
	}

	public void setWasEnable(boolean wasEnable) {
		this._wasEnable = wasEnable;
	}

	public boolean isFixedRot() {
		return _fixedRot;
	}

	public void setFixedRot(boolean fixedRot) {
		this._fixedRot = fixedRot;
	}

	public String getIdBody() {
		return _idBody;
	}

	public void setIdBody(String idBody) {
		this._idBody = idBody;
	}

	public String getIdImg() {
		return _idImg;
	}

	public void setIdImg(String idImg) {
		this._idImg = idImg;
	}

	public String getIdDraw() {
		return _idDraw;
	}

	public void setIdDraw(String idDraw) {
		this._idDraw = idDraw;
	}

	public float getAngle() {
		return _angle;
	}

	public void setAngle(float angle) {
		this._angle = angle;
	}

	public float getGravityScale() {
		return _gravityScale;
	}

	public void setGravityScale(float gravityScale) {
		this._gravityScale = gravityScale;
	}

	public float getLinearDamping() {
		return _linearDamping;
	}

	public void setLinearDamping(float linearDamping) {
		this._linearDamping = linearDamping;
	}

	/**
	 * PhysicsDebugView treats this position as meters and multiplies it by its pixel-per-meter
	 * ratio and scale.
	 */
	public PointF getPos() {
		return _pos;
	}

	public void setPos(PointF pos) {
		this._pos = pos;
	}

	public Point getSize() {
		return _size;
	}

	public void setSize(Point size) {
		this._size = size;
	}

	public PointF getPosOrigin() {
		return _posOrigin;
	}

	public void setPosOrigin(PointF posOrigin) {
		this._posOrigin = posOrigin;
	}

	public PointF getPosCurrent() {
		return _posPrevious;
	}

	public void setPosCurrent(PointF posCurrent) {
		this._posPrevious = posCurrent;
	}

	public Point getOffSetBrush() {
		return _offSetBrush;
	}

	public void setOffSetBrush(Point offSetBrush) {
		this._offSetBrush = offSetBrush;
	}

	public org.jbox2d.dynamics.Body getBody() {
		return _body;
	}

	public void setBody(org.jbox2d.dynamics.Body body) {
		this._body = body;
	}

	public List<PhysicsShape> getShapeList() {
		// Returns the live list, so adding to it changes this body's shapes.
		return _shapeList;
	}

	public void addToShapeList(PhysicsShape shapePlus) {
		this._shapeList.add(shapePlus);
	}

	public void setShapeList(List<PhysicsShape> list) {
		// Copies the given shapes into the existing list, so later changes to the caller's list
		// are not seen. Passing the list from getShapeList leaves it empty, because clear runs
		// before the copy.
		this._shapeList.clear();
		this._shapeList.addAll(list);
	}


	public String getBodyName() {
		return _bodyName;
	}

	public void setBodyName(String bodyName) {
		this._bodyName = bodyName;
	}

}
