// Stand-in for Baidu map's MapView: a plain view with no map tiles. It draws its BaiduMap's markers
// and my-location dot around the map centre, at the map's zoom level.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub, whereas Baidu's MapView resumes, pauses and frees its map rendering in
	 * these lifecycle calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LatLng centre = map.target;
		if (centre == null && map.myLocationData != null) {
			centre = new LatLng(map.myLocationData.latitude, map.myLocationData.longitude);
		}
		if (centre == null) {
			return;
		}
		// 256 px per 360 degrees at zoom 0, doubling with each level.
		float scale = (float) (256 * Math.pow(2, map.zoom) / 360);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		for (MarkerOptions marker : map.markers) {
			if (marker.position == null || marker.icon == null) {
				continue;
			}
			if (marker.icon.bitmap == null) {
				marker.icon.bitmap = BitmapFactory.decodeResource(getResources(), marker.icon.resourceId);
			}
			Bitmap icon = marker.icon.bitmap;
			if (icon == null) {
				continue;
			}
			// Degrees map linearly to pixels on both axes here, unlike the Mercator projection of
			// Baidu's map, so latitude spacing stays uniform.
			float x = cx + (float) (marker.position.longitude - centre.longitude) * scale;
			float y = cy - (float) (marker.position.latitude - centre.latitude) * scale;
			canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
		}
		if (map.myLocationEnabled && map.myLocationData != null) {
			float x = cx + (float) (map.myLocationData.longitude - centre.longitude) * scale;
			float y = cy - (float) (map.myLocationData.latitude - centre.latitude) * scale;
			paint.setColor(0xff3385ff);
			canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
		}
	}
}
