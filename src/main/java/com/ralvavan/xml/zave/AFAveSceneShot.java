/*
 * Holds one camera stop inside a scene: wait, move and zoom times, easing and transition codes, an
 * alignment code and a rectangle in fractions of the scene. getCamCoord turns that rectangle into
 * a camera position by scaling it through the scene rectangle and the page size, and uses
 * AFAveDevice.screenRatio to pick the zoom axis.
 */
package com.ralvavan.xml.zave;

import android.graphics.RectF;

import com.ralvavan.playeranime.AFAveCamCoord;

public class AFAveSceneShot {
    private int _readertype = 710;
    public float waitTime;
    public float moveTime;
    public float zoomTime;
    public int transitionType;
    public int alignment;
    public RectF shotRect;
    public int moveEasing = 1;
    public int zoomEasing = 1;
    /**
     * Cached height/width of the shot in page pixels. 0 means not yet computed, and getCamCoord
     * fills it on first use.
     */
    public float shotRatio = 0.0f;

    /**
     * Times are in milliseconds, so each default is 500.
     */
    public AFAveSceneShot(){
    	waitTime = 0.5f*1000;
        moveTime = 0.5f*1000;
        zoomTime = 0.5f *1000;
        moveEasing = 1;
        zoomEasing = 1;
        transitionType = 233 ; 
        alignment = 100;
    }
    
    /**
     * shotRect is assigned by reference, so both shots share one RectF. shotRatio stays 0, so it
     * is recomputed on first use.
     */
    public AFAveSceneShot(AFAveSceneShot shot)
    {
    	waitTime = shot.getWaitTime();
        moveTime = shot.getMoveTime();
        zoomTime = shot.getZoomTime();
        shotRect = shot.getShotRect();
        alignment = shot.getAlignment();
        transitionType = shot.getTransitionType();
        moveEasing = shot.getMoveEasing();
        zoomEasing = shot.getZoomEasing();
    }
  
	public int getTransitionType() {
		return transitionType;
	}

	public float getWaitTime() {
		return waitTime ; 
	}

	public int getMoveEasing() {
		return moveEasing;
	}

	public int getZoomEasing() {
		return zoomEasing;
	}	

	public float getMoveTime() {
		return moveTime ; 
	}

	public float getZoomTime() {
		return zoomTime ; 
	}
    
	public RectF getShotRect() {
		return shotRect;
	}
	public void setShotRect(RectF _shotRect) {
		shotRect = _shotRect ;
	}	

    public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	
    public String toString(){
    	return "Shot "+ getShotRect().toString() + " wait=" +this.getWaitTime()+"  move=" +this.getMoveTime()+" (easing="+this.moveEasing+") "+" zoom=" +this.getZoomTime()+" (easing="+this.zoomEasing+")  type="+ this.transitionType; 
    }
	
    /**
     * x and y are the negated shot centre in page pixels, and z is a negative distance. When
     * screenRatio is below the shot ratio, z uses the shot height times 0.5, and alignment 103 or
     * 104 shifts x by half the spare width. Otherwise z uses the width times 0.33, and alignment
     * 101 or 102 shifts y by half the spare height.
     */
    public AFAveCamCoord getCamCoord(RectF sceneRect, AFAvePageReference page) {
		// Computed only once. For example, a 0.5x0.25 shot in a full scene of a 1000x1000 page
		// gives 250/500 = 0.5. Later calls with another scene or page reuse that value.
		if (shotRatio == 0){		
	       shotRatio = shotRect.height() *sceneRect.height() * page.getPageSize().getHeight() /  (shotRect.width() *sceneRect.width() * page.getPageSize().getWidth());
		}
		float tmpx	 = -(shotRect.width()/2+shotRect.left)*sceneRect.width()*page.getPageSize().getWidth() ;
		float tmpy	 = -(shotRect.height()/2+shotRect.top)*sceneRect.height()*page.getPageSize().getHeight();
		float tmpz;
		if (AFAveDevice.screenRatio < shotRatio){
		    tmpz = -shotRect.height()*sceneRect.height()*page.getPageSize().getHeight() * 0.5f ;
		    if (this.alignment == 104){
			    	tmpx  += (((1 / AFAveDevice.screenRatio) * shotRect.height()*sceneRect.height() * page.getPageSize().getHeight()) -
		    				shotRect.width()*sceneRect.width()*page.getPageSize().getWidth()) / 2 ;
			    }else if (this.alignment == 103){
			    	tmpx  -= (((1 / AFAveDevice.screenRatio) * shotRect.height()*sceneRect.height() * page.getPageSize().getHeight()) -
		    				shotRect.width()*sceneRect.width()*page.getPageSize().getWidth()) / 2 ;
			    }
		     }
		else {
			tmpz = -shotRect.width()*sceneRect.width()*page.getPageSize().getWidth() * 0.33f;
			if (this.alignment == 101){
			    tmpy   -= (AFAveDevice.screenRatio * shotRect.width()*sceneRect.width() * page.getPageSize().getWidth()
					    -shotRect.height()*sceneRect.height()*page.getPageSize().getHeight()) / 2;
			 }else if (this.alignment == 102){ 
				 tmpy    +=  (AFAveDevice.screenRatio * shotRect.width()*sceneRect.width() * page.getPageSize().getWidth() - 
						 shotRect.height()*sceneRect.height()*page.getPageSize().getHeight()) /2;
	         }
		}
		return new AFAveCamCoord(tmpx, tmpy, tmpz);
	}
}
