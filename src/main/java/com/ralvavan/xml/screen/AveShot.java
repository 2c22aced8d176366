package com.ralvavan.xml.screen;

import android.graphics.RectF;

/**
 * Class description AveShot
 * This class is the smallest item which will be display in the screen.
 * All important attributes describe here are default values and can be updated
 * by function inside the class which use it.
 * 
 */
public class AveShot
{
	private String _shotID;
	private String _type;
	private RectF _shotBounds;
	private int _position;
	
	private float _waitTime;
	private float _moveTime;
	private float _zoomTime;
	private int _moveEasing;
	private int _zoomEasing;
	private int _transitionType;
	private int _align;

	
	/**
	 * Defaults that can be overridden: 500 for each timing, linear easing, the wait transition and
	 * no alignment. ID and bounds stay null until set.
	 */
	public AveShot()
	{
		 this._waitTime = 500.0F;
		 this._moveTime = 500.0F;
		 this._zoomTime = 500.0F;
		 
		 this._moveEasing = AveGlobalConstants.AveEasingLinear;
		 this._zoomEasing = AveGlobalConstants.AveEasingLinear;
		 
		 this._transitionType = AveGlobalConstants.AveSceneShotWait;
		 
		 this._align = AveGlobalConstants.AFAveSceneShotAlignmentNone;
	}
	
	public String getShotID()
	{
		return _shotID;
	}
	
	public RectF getShotBounds()
	{
		return _shotBounds;

	}
	
	public void setShotID(String shotID)
	{
		this._shotID = shotID;
	}
	
	public void setType(String type)
	{
		this._type = type;
	}
	
	public void setShotBounds(RectF shotBounds)
	{
		this._shotBounds = shotBounds;
	}
	
	public void setAlign(int align){
		_align = align;
	}
	
	public void setPosition(int position)
	{
		this._position = position;
	}	
}
