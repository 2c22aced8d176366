package com.ralvavan.dp.reader.layoutelements.map;

import java.io.Serializable;

/**
 * Camera of a map element, handed back by the map screen (extra "ExtraCameraPosition").
 */
public class MapCameraPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double _lat;
	private final double _lng;
	private final float _zoom;
	private final int _mapType;

	public MapCameraPosition(double lat, double lng, float zoom, int mapType) {
		_lat = lat;
		_lng = lng;
		_zoom = zoom;
		_mapType = mapType;
	}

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
