package com.ralvavan.dp.reader.model.layoutelements.physics;

import com.ralvavan.dp.reader.model.Constants;

import java.io.Serializable;

/**
 * One shape of a physics body: a circle (diameter) or a square (size), offset from the body's
 * centre, with its elasticity (restitution).
 */
public class PhysicsShape implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum ShapeType {
		CIRCLE, SQUARE
	}

	private ShapeType _type;
	private Constants.Point _offset = new Constants.Point();
	private float _sizeCircle;
	private Constants.Size _sizeSquare;
	private float _elasticity;

	public ShapeType getType() {
		return _type;
	}

	public Constants.Point getOffset() {
		return _offset;
	}

	public float getSizeCircle() {
		return _sizeCircle;
	}

	public Constants.Size getSizeSquare() {
		return _sizeSquare;
	}

	public float getElasticity() {
		return _elasticity;
	}
}
