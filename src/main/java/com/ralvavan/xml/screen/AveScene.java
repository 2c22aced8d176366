/*
 * Describes one scene of a page: its bounds, position and colours, plus the ordered shots shown
 * inside it. An ID is matched ignoring case, then the neighbouring shot in insertion order is
 * returned, or null at either end.
 */
package com.ralvavan.xml.screen;

import android.graphics.RectF;

import java.util.Iterator;
import java.util.Vector;

/**
 * Class description AveScene
 * This class is used to describe all dislay informations about a scene.
 * This class is used by the class AvePage. It can contain AveShots.
 * 
 */
public class AveScene
{

	private String _sceneID;
	private String _type;
	private String _parentPageID;
	private String _backgroundColor;
    private String _backgroundColorActive;
	private RectF _sceneBounds;
	private int _position;
	
	private Vector<AveShot> _shots;
	
	public AveScene()
	{
		this._shots = new Vector<AveShot>();
	}
	
	public String getSceneID()
	{
		return _sceneID;
	}
	
	public RectF getSceneBounds()
	{
		return _sceneBounds;
	}
	
	/**
	 * Returns the scene's own vector, so shots added or removed through it change this scene.
	 */
	public Vector<AveShot> getShots()
	{
		return _shots;
	}
	
	public int getPosition()
	{
		return _position;
	}
	
	public void setSceneID(String sceneID)
	{
		this._sceneID = sceneID;
	}
	
	public void setType(String type)
	{
		this._type = type;
	}
	
	public void setParentPageID(String parentPageID)
	{
		this._parentPageID = parentPageID;
	}
	
	public void setBackgroundColor(String backgroundColor)
	{
		this._backgroundColor = backgroundColor;
	}

    public void setBackgroundColorActive(String backgroundColorActive)
    {
        this._backgroundColorActive = backgroundColorActive;
    }

	public void setSceneBounds(RectF sceneBounds)
	{
		this._sceneBounds = sceneBounds;
	}
	
	public void setPosition(int position)
	{
		this._position = position;
	}
	
	public void addShot(AveShot shot)
	{
		this._shots.add(shot);
	}
	
	/**
	 * Keeps scanning after a match, so among shots whose IDs differ only in case the last added is
	 * returned; every shot needs a non-null ID.
	 */
	public AveShot getShot(String shotID)
	{
		AveShot shotResult = null;
		
        Iterator<AveShot> i = this._shots.iterator();
        while (i.hasNext())
        {
        	AveShot currentShot = i.next();
        	if (currentShot.getShotID().equalsIgnoreCase(shotID))
        		shotResult = currentShot;
        }
		
 		return shotResult;
	}
	
	public AveShot getFirstShot()
	{
		return (_shots.size() > 0 ? _shots.firstElement() : null); 
	}

	public AveShot getNextShot(String shotID)
	{
		// The found shot is reused as the result: it stays null for an unknown ID and is replaced
		// by its neighbour, or by null at the end of the list.
		AveShot shotResult = getShot(shotID);
		if (shotResult != null)
		{
			int index = _shots.indexOf(shotResult);
			index += 1;
			
			if (index < _shots.size())
				shotResult = _shots.elementAt(index);
			else 
				shotResult = null;
		}
		
		return shotResult;
	}

	public AveShot getPreviousShot(String shotID)
	{
		AveShot shotResult = getShot(shotID);
		if (shotResult != null)
		{
			// With shots S1 and S2, asking for the shot before "s1" gives index -1, so null is
			// returned.
			int index = _shots.indexOf(shotResult);
			index -= 1;
			
			if (index >= 0)
				shotResult = _shots.elementAt(index);
			else
				shotResult = null;
		}		
		
		return shotResult;
	}
}
