// Stand-in for Baidu map's MapStatusUpdate: a change of zoom level or of map centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** New zoom level, or NaN to keep it. */
	final float zoom;
	/** New centre, or null to keep it. */
	final LatLng target;

	MapStatusUpdate(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
