package com.ralvavan.xml.screen;

import java.util.Iterator;
import java.util.Vector;

/**
 * Class description AvePage 
 * This class is one page which is used in the reading action. It's used by the
 * class AveCinematic
 * Class AvePage contains informations about graphic aspect and position of the
 * page. It also corresponds to a vector of scenes which must be played for the
 * user.
 * 
 */
public class AvePage
{
	
	private String _pageID;
	/**
	 * Width, height and position stay 0 until set.
	 */
	private float _width;
	private float _height;
	private int _position;
	private String _backgroundColor;
	
	//Generic scenes informations which have to be played during the reading action.
	private Vector<AveScene> _scenes;
	
	public AvePage()
	{
		this._scenes = new Vector<AveScene>();
	}
	
	public String getPageID()
	{
		return _pageID;
	}
	
	public float getWidth()
	{
		return _width;
	}
	
	public float getHeight()
	{
		return _height;
	}
	
	public int getPosition()
	{
		return _position;
	}
	
	public void setPageID(String pageID)
	{
		this._pageID = pageID;
	}
	
	public void setBackgroundColor(String backgroundColor)
	{
		this._backgroundColor = backgroundColor;
	}
	
	public void setWidth(float width)
	{
		this._width = width;
	}
	
	public void setHeight(float height)
	{
		this._height = height;
	}
	
	public void setPosition(int position)
	{
		this._position = position;
	}
	
	public void addScene(AveScene scene)
	{
		this._scenes.add(scene);
	}
	
	/**
	 * Matching ignores case and the last match wins. Returns null when nothing matches, and every
	 * scene needs a non-null ID.
	 */
	public AveScene getScene(String sceneID)
	{
		AveScene sceneResult = null;
		
        Iterator<AveScene> i = this._scenes.iterator();
        while(i.hasNext())
        {
        	AveScene currentScene = i.next();
        	if (currentScene.getSceneID().equalsIgnoreCase(sceneID))
        		sceneResult = currentScene;
        }
		
 		return sceneResult;
	}
	
	public AveScene getFirstScene()
	{
		return (_scenes.size() > 0 ? _scenes.firstElement() : null); 
	}

	public AveScene getLastScene()
	{
		return (_scenes.size() > 0 ? _scenes.lastElement() : null); 
	}

	/**
	 * Returns null when the ID is unknown or the scene is the last one.
	 */
	public AveScene getNextScene(String sceneID)
	{
		AveScene sceneResult = null;
		
		AveScene sceneSearch = this.getScene(sceneID);
		if (sceneSearch != null)
		{
			int index = this._scenes.indexOf(sceneSearch);
			index += 1;

			if (index < this._scenes.size())
				sceneResult = this._scenes.elementAt(index);
		}
		
		return sceneResult;
	}

	/**
	 * Returns null when the ID is unknown or the scene is the first one.
	 */
	public AveScene getPreviousScene(String sceneID)
	{
		AveScene sceneResult = null;
		
		AveScene sceneSearch = this.getScene(sceneID);
		if (sceneSearch != null)
		{
			int index = this._scenes.indexOf(sceneSearch);
			index -= 1;

			if (index >= 0)
				sceneResult = this._scenes.elementAt(index);
		}
		
		return sceneResult;
	}
}
