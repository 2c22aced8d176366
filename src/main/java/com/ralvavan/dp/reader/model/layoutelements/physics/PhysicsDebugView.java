/*
 * Draws each physics body's shapes in black on top of the layout so the physics state can be
 * checked by eye. updateBodyList copies the bodies to draw and setScale sets the zoom. draw
 * converts each body's position from meters to pixels, shifts it by the main layout's origin,
 * flips the y axis and rotates around the body center before drawing circles and rectangles. While
 * the list is not empty, each draw requests the next one.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Render the view for debugging the physics environment
 */
@SuppressLint("ViewConstructor")
public class PhysicsDebugView extends View {

	public static final String TAG = "PhysicsDebugView";

	/**
	 * 0.02 is 1 divided by the 50 pixels per meter below.
	 */
	public static final float MTP_RATIO = 0.02f;     //Inverse of PTM_RATIO
	public static final float PTM_RATIO = 50.0f;    //Pixel to meter ratio

	private final List<PhysicsBody> _bodyList = new ArrayList<>();
	private float _scale;
	private Paint _paint;
	private Constants.Rect _posOfTheMainLayout;

	public PhysicsDebugView(Context context, Constants.Rect posLay) {
		super(context);
		_posOfTheMainLayout = posLay;
		_paint = new Paint();
		_scale = 1.0f;
		// Lets the framework call draw for this view.
		setWillNotDraw(false);
	}

	public void setScale(float scale) {
		this._scale = scale;
	}

	public void updateBodyList(List<PhysicsBody> list) {
		// Copies the list so later changes to the caller's list do not change what is drawn; the
		// bodies themselves are shared.
		_bodyList.clear();
		_bodyList.addAll(list);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!_bodyList.isEmpty()) {
			//Set color by default
			_paint.setColor(Color.BLACK);
			for (PhysicsBody physicsBody : _bodyList) {
				// Bodies without a JBox2D Body and shapes without a type are skipped.
				if (physicsBody.getBody() != null) {
					for (PhysicsShape shape : physicsBody.getShapeList()) {
						if (shape.getType() != null) {
							switch (shape.getType()) {
								case CIRCLE:
									// Saving and restoring around the rotation keeps it from
									// carrying over to the next shape.
									canvas.save(Canvas.MATRIX_SAVE_FLAG);
									// Radians become degrees and the sign flips with the y axis,
									// so an angle of pi/2 turns the canvas -90 degrees. The pivot
									// is the body center in pixels: position (2, 3), scale 1 and
									// origin (10, 20) give (90, -170).
									canvas.rotate((float) -((physicsBody.getAngle() * 180) / Math.PI),
											(float) (physicsBody.getPos().x * _scale * PTM_RATIO - _posOfTheMainLayout.origin.x),
											(float) -(physicsBody.getPos().y * _scale * PTM_RATIO + _posOfTheMainLayout.origin.y));
									// Offsets and the circle size are already in pixels, so only
									// the scale applies to them, and the radius is half the size.
									canvas.drawCircle((float) (physicsBody.getPos().x * _scale * PTM_RATIO + shape.getOffset().x * _scale - _posOfTheMainLayout.origin.x),
											(float) -(physicsBody.getPos().y * _scale * PTM_RATIO + shape.getOffset().y * _scale + _posOfTheMainLayout.origin.y),
											(float) (_scale * shape.getSizeCircle() / 2), _paint);
									canvas.restore();
									break;
								case SQUARE:
									if (shape.getSizeSquare() != null) {
										canvas.save(Canvas.MATRIX_SAVE_FLAG);
										canvas.rotate((float) -((physicsBody.getAngle() * 180) / Math.PI),
												(float) (physicsBody.getPos().x * _scale * PTM_RATIO - _posOfTheMainLayout.origin.x),
												(float) -(physicsBody.getPos().y * _scale * PTM_RATIO + _posOfTheMainLayout.origin.y));
										// Each edge is the center plus or minus half the size,
										// cast to int. Position (2, 3), size 40 by 20, scale 1,
										// and zero origin and offset give left 80, right 120, top
										// -140 and bottom -160.
										canvas.drawRect((int) (physicsBody.getPos().x * _scale * PTM_RATIO - (shape.getSizeSquare().width * _scale / 2.0) - _posOfTheMainLayout.origin.x + shape.getOffset().x * _scale), //left
												(int) -(physicsBody.getPos().y * _scale * PTM_RATIO - (shape.getSizeSquare().height * _scale / 2.0) + _posOfTheMainLayout.origin.y + shape.getOffset().y * _scale), //top
												(int) (physicsBody.getPos().x * _scale * PTM_RATIO + (shape.getSizeSquare().width * _scale / 2.0) - _posOfTheMainLayout.origin.x + shape.getOffset().x * _scale), //right
												(int) -(physicsBody.getPos().y * _scale * PTM_RATIO + (shape.getSizeSquare().height * _scale / 2.0) + _posOfTheMainLayout.origin.y + shape.getOffset().y * _scale), //bottom
												_paint);
										canvas.restore();
									}
									break;
							}
						}
					}
				}
			}
			// Invalidating from draw schedules another frame, so the view redraws continuously
			// until the list is empty.
			invalidate();
		}
	}
}
