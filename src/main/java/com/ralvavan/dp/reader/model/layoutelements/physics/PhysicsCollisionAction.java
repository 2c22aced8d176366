package com.ralvavan.dp.reader.model.layoutelements.physics;

import java.io.Serializable;

/**
 * Actions run when two bodies of a physics scene collide.
 */
public class PhysicsCollisionAction implements Serializable {
	private static final long serialVersionUID = 1L;
}
