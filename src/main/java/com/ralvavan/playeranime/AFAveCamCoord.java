package com.ralvavan.playeranime;

/**
 * A camera position, in page units. AFAveSceneShot.getCamCoord gives x and y as the negated centre
 * of the shot measured from the top-left corner of its scene; the renderer turns them into the
 * point of the page at the centre of the view. -z is the distance to the page: the camera sees a
 * height of 2 * -z page units (a 90 degree vertical field of view).
 */
public class AFAveCamCoord {
	public float x;
	public float y;
	public float z;

	public AFAveCamCoord(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String toString() {
		return "cam(" + x + ", " + y + ", " + z + ")";
	}
}
