// Stand-in for Baidu map's BitmapDescriptor: a marker icon, named by its drawable resource.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	final int resourceId;
	/** Decoded by the MapView on first use. */
	Bitmap bitmap;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
