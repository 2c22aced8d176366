package com.ralvavan.dp.reader.layoutelements.map;

import java.io.Serializable;

/**
 * Camera of a map element, handed back by the map screen (extra "ExtraCameraPosition").
 */
public class MapCameraPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private double _lat;
	private double _lng;
	private float _zoom;
	private int _mapType;

	public double getLat() {
		return _lat;
	}

	public double getLng() {
		return _lng;
	}

	public float getZoom() {
		return _zoom;
	}

	public int getMapType() {
		return _mapType;
	}
}
