/*
 * Describes a transition toward a target scene: a type, a direction, a time in milliseconds that
 * defaults to 500 and an easing code.
 */
package com.ralvavan.xml.zave;

public class AFAveSceneTransition {
	
	public String target = "";
	public String type="" ;
	int direction;
	float time;
	int easing;

	
	public AFAveSceneTransition(String _target){
		 target = _target;
		 type=null;
		    direction = 0;
		    time = 0.5f*1000;
		    easing = 1;
	}	
	/**
	 * A null type is turned into the empty string on first read, so callers never get null.
	 */
	public String getType() {
		if (type == null) type = "";
		return type;
	}
	 public void setType(String _type){
		 type = _type;
	 }
	public int getDirection() {
		return direction;
	}
	public float getTime() {
		return time;
	}
	public int getEasing() {
		return easing;
	}
	public String toString(){
		 return type + " > target: "+target+"   direction: " + direction + "   time: "+time+"   easing: "+easing;
	}
}
