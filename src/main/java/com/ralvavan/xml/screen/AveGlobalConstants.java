package com.ralvavan.xml.screen;

/**
 * Class description AveGlobalConstants
 * Default values of the shots: easing, transition type and alignment (same
 * values as the anime model, AFAveSceneShot).
 * 
 */
public class AveGlobalConstants
{
	public static final int AveEasingLinear = 1;

	public static final int AveSceneShotWait = 233;

	public static final int AFAveSceneShotAlignmentNone = 100;
}
