package com.ralvavan.dp.reader.model.layoutelements.physics;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Actions run when two bodies of a physics scene collide.
 */
public class PhysicsCollisionAction implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _bodyA;
	private String _bodyB;
	private List<AveActionDescription> _actions = new ArrayList<AveActionDescription>();

	public String getBodyA()
	{
		return _bodyA;
	}

	public String getBodyB()
	{
		return _bodyB;
	}

	public List<AveActionDescription> getActions()
	{
		return _actions;
	}
}
