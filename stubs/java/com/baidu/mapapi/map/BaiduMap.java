// Stand-in for Baidu map's BaiduMap: keeps the map status (zoom, centre), the my-location layer and
// the markers of one MapView, which draws them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView view;
	float zoom = 12;
	LatLng target;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			target = update.target;
		}
		view.invalidate();
	}

	public void addOverlay(MarkerOptions options) {
		markers.add(options);
		view.invalidate();
	}
}
