/*
 * Models one scene of a page: its id, the owning page id set by AFAvePage.addScene, a file name
 * and size, a rectangle in page fractions and an ordered list of shots whose rectangles are
 * fractions of the scene. indexOfShotWithPoint maps a page-space point into scene space and picks
 * a shot. Background colour, reader type, text flag and absolute size are state kept for other
 * code to read. shots() returns a copy, so the list only changes through addShot and
 * replaceLastShot.
 */
package com.ralvavan.xml.zave;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.playeranime.AFAvePlayerRenderer;

import java.util.Vector;

public class AFAveScene {
    public String _sceneId, _pageId, _fileName;
    public String nextSceneId;
    public Vector<AFAveSceneShot> shots;
    public RectF _sceneRect;

    /**
     * Null until a setter runs, unlike pages and page references, which start white.
     */
    private float[] _backgroundColor ;
    
    private int _readerType = 710;
    public boolean isTextScene = false;
    
    private int fileWidth = 0;
    private int fileHeight= 0;
    
    private float absoluteWidth = 0;
    private float absoluteHeight= 0;
    
    public String textTransition= "";

    public AFAveScene(String sceneId) {
    	_backgroundColor = null;

    	_sceneId = sceneId;
        _pageId = null;
        shots = new Vector<AFAveSceneShot>();
    }
    public String getPageId() {
    	return _pageId;
    }
    public void setPageId(String pageId) {
        _pageId = pageId;
    }
    
    public String getSceneId() {
		return _sceneId;
	}

	public String getFileName()  { return _fileName; }
    public void setFileName(String fileName) {
    	_fileName = fileName;
    }

    public RectF getSceneRect() {
		return _sceneRect;
	}
	public void setSceneRect(RectF sceneRect) {
		_sceneRect = sceneRect;
	}

    public void addShot(AFAveSceneShot _shot)
    {
        if (_shot != null)
        	shots.add(_shot);
    }

    public int shotCount() {
        return shots.size();
    }
    public Vector<AFAveSceneShot> shots()
    {
        return new Vector<AFAveSceneShot>(shots);
    }
    public AFAveSceneShot firstShot()
    {
        return shots.size() <= 0 ? null : shots.get(0);
    }
    public AFAveSceneShot lastShot()
    {
        return shots.size() <= 0 ? null : shots.get(shots.size()-1);
    }

	/**
	 * Picks a shot for a page-space point. A shot that contains the point is returned at once.
	 * Otherwise the shot whose nearest corner has the smallest squared distance wins, ties keep
	 * the earlier shot, and a scene without shots gives 0.
	 */
	public int indexOfShotWithPoint(PointF point) {
		int shot = 0;
		RectF sceneRect = getSceneRect();
		// Translates and then scales the PointF in place into the scene's 0..1 units. For example,
		// scene (0.5,0,1,1) and page point (0.75,0.5) become (0.5,0.5). The caller's point object
		// is changed.
		point.x = (point.x - sceneRect.left);
		point.y = (point.y - sceneRect.top);
		point.x *= 1 / sceneRect.width();
		point.y *= 1 / sceneRect.height();

		Vector<AFAveSceneShot> shots = this.shots();

		if (shots != null && shots.size() > 0) {

			float distance = Float.MAX_VALUE;
			for (int i = 0, count = shots.size(); i < count; i++) {
				AFAveSceneShot currentShot = shots.get(i);
				RectF shotRect = currentShot.getShotRect();

				if (shotRect.contains(point.x, point.y))
					return i;

				// check distance between corner and point
				// top left
				PointF topLeft = new PointF(shotRect.left, shotRect.top);

				PointF vector = new PointF(topLeft.x - point.x, topLeft.y
						- point.y);
				float currentDistance = vector.x * vector.x + vector.y
						* vector.y;
				if (currentDistance < distance) {
					distance = currentDistance;
					shot = i;
				}
				// top right
				PointF topRight = new PointF(shotRect.right, shotRect.top);

				vector = new PointF(topRight.x - point.x, topRight.y - point.y);
				currentDistance = vector.x * vector.x + vector.y * vector.y;
				if (currentDistance < distance) {
					distance = currentDistance;
					shot = i;
				}
				// bottom left
				PointF bottomLeft = new PointF(shotRect.left, shotRect.bottom);

				vector = new PointF(bottomLeft.x - point.x, bottomLeft.y
						- point.y);
				currentDistance = vector.x * vector.x + vector.y * vector.y;
				if (currentDistance < distance) {
					distance = currentDistance;
					shot = i;
				}
				// bottom right
				PointF bottomRight = new PointF(shotRect.right, shotRect.bottom);

				vector = new PointF(bottomRight.x - point.x, bottomRight.y
						- point.y);
				currentDistance = vector.x * vector.x + vector.y * vector.y;
				if (currentDistance < distance) {
					distance = currentDistance;
					shot = i;
				}
			}
		}
		Log.w("indexOfShotWithPoint", "indexOfShotWithPoint, shot = " + shot);
		return shot;
	}
	public float[] getBackgroundColor()
    {
        return _backgroundColor;
    }
	public void setBackgroundColor(float[] backgroungColor)
    {
        _backgroundColor = backgroungColor;
    }
	 public void setBackgroundColor(String backgroungColor){
		 _backgroundColor = AFAvePlayerRenderer.hexaTofloatColor(backgroungColor);
	 }
	 public String toString(){
		 // _sceneRect must be set before this is called.
		 return "scene , File =" + getFileName() + " with "+this.shots.size()+" shots and rect: "+ _sceneRect.toString() + "\n" + shots.toString();		 
	 }
	public void setReaderType(int _readerType) {
		this._readerType = _readerType;
	}
	public int getReaderType() {
		return _readerType;
	}
	public void setAbsoluteWidth(float absWidth) {
		this.absoluteWidth= absWidth;
	}
	public float getAbsoluteWidth() {
		return absoluteWidth;
	}
	public void setAbsoluteHeight(float absoluteHeight) {
		this.absoluteHeight = absoluteHeight;
	}
	public float getAbsoluteHeight() {
		return absoluteHeight;
	}
	/**
	 * Replace the last shot added.
	 */
	public void replaceLastShot(AFAveSceneShot currentSceneShot) {
		// Vector.remove throws when the list is empty, so at least one shot must have been added
		// first.
		shots.remove(shots.size() -1);
		shots.add(currentSceneShot);
	}
	public boolean hasTextShot() {
		boolean result = false;
		// Stops scanning at the first AFAveTextShot.
		for (int i = 0; !result && i < shots.size(); i++) {
			if (shots.get(i) instanceof AFAveTextShot) {
				result = true;
			}
		}
		return result;
	}
	public void setFileWidth(int fileWidth) {
		this.fileWidth = fileWidth;
	}
	public int getFileWidth() {
		return fileWidth;
	}
	public void setFileHeight(int fileHeight) {
		this.fileHeight = fileHeight;
	}
	public int getFileHeight() {
		return fileHeight;
	}
}
