/*
 * Represents one loaded page: an ordered list of scenes, the page size in pixels and a background
 * colour. Scene rectangles are fractions of the page and shot rectangles are fractions of their
 * scene. getShotCoords and getSceneShotIndexForPoint convert between those fractions and page
 * space with help from AFAveScene.
 */
package com.ralvavan.xml.zave;

import android.graphics.PointF;

import java.util.Vector;

public class AFAvePage {
	public String pageId;
	public Vector<AFAveScene> scenes;
    public float _width;
    public float _height;
	private float[] _backgroundColor = {1.0f, 1.0f, 1.0f};
	
	public AFAvePage(String id) {
		pageId = id;
		scenes = new Vector<AFAveScene>();
    }
	public String getPageId() {
		return pageId;
	}

	public void setSize (Size pageSize){
		_width = pageSize.width;
		_height = pageSize.height;
	}
	public float getRatio () {return _width/_height;}
	
	public int sceneCount() { return scenes.isEmpty() ? 0 : scenes.size();}
	
	public AFAveScene sceneAtIndex(int sceneIndex)
    {
        return sceneIndex < scenes.size() && sceneIndex >= 0 ? scenes.get(sceneIndex) : null;
    }
	/**
	 * Stamps the scene with this page's id so the scene can report its owner.
	 */
	public void addScene(AFAveScene _scene)
    {
		if (_scene != null)
        {
			_scene.setPageId(pageId);
			scenes.add(_scene);	
        }				
    }
	/**
	 * Vector.lastElement throws NoSuchElementException when no scene has been added.
	 */
	public AFAveScene lastScene()
    {
        return scenes.lastElement();        
    }
	public Vector<AFAveScene> scenes()
    { 
		return new Vector<AFAveScene>(scenes);
    }
	
	/**
	 * Returns {sceneIndex, shotIndex}. The first scene whose rectangle contains the point wins,
	 * and both values stay -1 when no scene does. x and y must be in the same 0..1 page fractions
	 * as the scene rectangles.
	 */
	public int[] getSceneShotIndexForPoint(float x, float y) {
		int res[] = new int[2];
		//find scene at coord 
		res[0] = -1;
		for (int i=0; i< sceneCount() && res[0] == -1; i++){
			if (sceneAtIndex(i).getSceneRect().contains(x, y)){
				res[0] = i; 
			}
		}
		res[1] = -1;
		if(res[0] != -1){
			AFAveScene tmpScene = sceneAtIndex(res[0]);
			res[1] = tmpScene.indexOfShotWithPoint(new PointF(x, y));			
		}		
		return  res;
	}
	public float[] getBackgroundColor()
    {
        return _backgroundColor;
    }
	public void setBackgroundColor(float[] backgroungColor)
    {
        _backgroundColor = backgroungColor;
    }
	
	/**
	 * Returns the shot centre as an offset from the page centre in pixels, plus a zoom distance.
	 * Example: page 1000x1000, scene (0,0,1,1), shot (0,0,0.5,0.5) gives centre 250,250 and
	 * offsets -250,-250. With screenRatio 0.667 below the shot ratio of 1, the zoom is
	 * 500*0.5=250.
	 */
	public float[] getShotCoords( int sceneIndex, int shotIndex){
		float[] result = new float[3];
		AFAveScene scene = this.sceneAtIndex(sceneIndex);
		float x = scene.getSceneRect().left*_width;
		float y = scene.getSceneRect().top*_height;	
		// An out-of-range shot index falls back to the first shot. The scene index is not checked,
		// so it must be valid.
		if (shotIndex < 0 || shotIndex>=scene.shotCount()) shotIndex = 0; 
		AFAveSceneShot shot = scene.shots().get(shotIndex);
		x += shot.getShotRect().left*scene.getSceneRect().width()*_width;
		y += shot.getShotRect().top*scene.getSceneRect().height()*_height;	
		float shotWidth = shot.getShotRect().width()*scene.getSceneRect().width()*_width;
		float shotHeigth = shot.getShotRect().height()*scene.getSceneRect().height()*_height;	    					
		float shotRatio = shotHeigth  / shotWidth;
		x = x + shotWidth/2;
		y = y + shotHeigth/2;		
			float tmpz ;
			if (AFAveDevice.screenRatio < shotRatio){
			    tmpz = shotHeigth*0.5f;
			}else{		
				tmpz = shotWidth*0.32f;
			}

		result[0]= x - _width/2;
		result[1] = y - _height/2;
		result[2] = tmpz;
		return result; 	
	}
	public String toString() {
		return "\n Page id= " + pageId + " scenes:\n " + scenes.toString();
	}
	
}
