/*
 * Keeps screen size and ratio in static fields shared by the whole process, and builds two fixed
 * device descriptors: landscape 480x320 and portrait 320x480.
 */
package com.ralvavan.xml.zave;

public class AFAveDevice {
	public static int DeviceOrientation = 0; //default
			
	public static String deviceID = "iPhone-H";
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Stays -1 until both width and height are non-zero, then becomes height/width. For example,
	 * 480 wide and 320 high gives about 0.667. Shots and pages compare it with a shot's
	 * height/width to pick the zoom axis.
	 */
	public static float screenRatio = -1.0f;

	static AFAveDevice _iPhoneLandscape;
	static AFAveDevice _iPhonePortrait;
		    
	private String _name;
	private String _deviceID;
    private Size _size;

	public AFAveDevice(String name, String deviceID, Size size) {
        _name = name;
        _deviceID = deviceID;
        _size = size;
	}
	public String getDeviceID()  {return _deviceID;}
	
	public static void setScreenWidth(int width){
		screenWidth= width;
		if (screenWidth != 0 && screenHeight != 0){
			screenRatio = (1.0f * screenHeight) / (1.0f * screenWidth); 
		}
	}
	public static void setScreenHeight(int height){
		screenHeight =  height;
		if (screenWidth != 0 && screenHeight != 0){
			screenRatio = (1.0f * screenHeight) / (1.0f * screenWidth); 
		}
	}
	public static void initialize() {
		Size SizeTmp = new Size(480f, 320f);
        _iPhoneLandscape = new AFAveDevice("iPhone-H","iPhone-H", SizeTmp);
        SizeTmp = new Size(320f, 480f);
        _iPhonePortrait = new AFAveDevice ("iPhone-V", "iPhone-V", SizeTmp);
    }
	/**
	 * initialize runs on every call, so each call returns a newly built descriptor rather than a
	 * shared one.
	 */
	public static AFAveDevice iPhonePortrait() {
		initialize();	     
	     return _iPhonePortrait ;
	}
	 public static AFAveDevice iPhoneLandscape() 
	{
		initialize();	     
	     return _iPhoneLandscape ;
	}
}
