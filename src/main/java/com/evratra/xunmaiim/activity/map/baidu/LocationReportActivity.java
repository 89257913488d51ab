/*
 * Shows the user's position on a Baidu map and returns it for sending. One location request marks
 * the spot, centres the map and starts a reverse geocode, whose answer fills the address line and
 * the address field. Send needs a fix. It converts the point with BaiDuMapUtil.baiduToGaode and
 * returns it with the address, or with the unknown-location text. Each async callback first checks
 * is_exit and isFinishing, so a late answer leaves a closing screen alone. The map view's
 * lifecycle calls follow the activity's own.
 */
package com.evratra.xunmaiim.activity.map.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.baidu.BaiDuMapUtil;
import com.evratra.xunmaiim.baidu.IGetLocationListener;

/**
 * 发送我的位置：定位后在地图上标出并反查地址，点"发送"以 RESULT_OK 返回 "locationlat"、
 * "locationlng"（double，高德坐标，与 LocationNavigationActivity 读取时的换算相对）和 "addr"。
 */
public class LocationReportActivity extends Activity implements OnGetGeoCoderResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private TextView addrTextView;
	/** My position in Baidu coordinates, null until located. */
	private LatLng myLatLng;
	/**
	 * Stays empty until a reverse geocode returns non-empty text; send then falls back to the
	 * unknown-location string.
	 */
	private String address = "";
	/**
	 * Set by back just before finish, so callbacks that arrive after the user left do nothing.
	 */
	private boolean is_exit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		// before setContentView: the layout holds a MapView
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location_report);
		addrTextView = (TextView) findViewById(R.id.location_report_addr_tv);
		mSearch = GeoCoder.newInstance();
		// Answers come back to this activity's onGetReverseGeoCodeResult.
		mSearch.setOnGetGeoCodeResultListener(this);

		mMapView = (MapView) findViewById(R.id.location_report_map_view);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom 16 is set before any fix; the fix later only moves the centre.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
		getLocation();

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void getLocation() {
		QYXApplication.getInstance().GetBaiduLoacationUtil().getLoaction(new IGetLocationListener() {
			@Override
			public void onSuccess(BDLocation location) {
				if (is_exit || isFinishing()) {
					return;
				}
				// Stored before the geocode starts, so send works even if no address ever arrives.
				myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().latitude(location.getLatitude())
						.longitude(location.getLongitude()).build());
				mBaiduMap.addOverlay(new MarkerOptions().position(myLatLng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point)));
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLng));
				// The address text is filled in when onGetReverseGeoCodeResult runs.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(myLatLng));
			}

			@Override
			public void onFail() {
				if (is_exit || isFinishing()) {
					return;
				}
				addrTextView.setText(R.string.unknown_loaction);
				QYXApplication.showToast("定位失败，请检查定位设置");
			}
		});
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (is_exit || isFinishing()) {
			return;
		}
		// A null result or an empty address leaves address unchanged and shows the unknown text.
		if (result != null && !TextUtils.isEmpty(result.getAddress())) {
			address = result.getAddress();
			addrTextView.setText(address);
		} else {
			addrTextView.setText(R.string.unknown_loaction);
		}
	}

	/**
	 * Only reverse lookups are requested, so forward results are not expected.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	private void send() {
		// Before the first fix nothing is returned and the screen stays open.
		if (myLatLng == null) {
			QYXApplication.showToast("正在定位，请稍候");
			return;
		}
		// gaode[0] is latitude and gaode[1] longitude, matching the two extras below.
		double[] gaode = BaiDuMapUtil.baiduToGaode(myLatLng.latitude, myLatLng.longitude);
		Intent data = new Intent();
		data.putExtra("locationlat", gaode[0]);
		data.putExtra("locationlng", gaode[1]);
		data.putExtra("addr", TextUtils.isEmpty(address) ? getString(R.string.unknown_loaction) : address);
		setResult(RESULT_OK, data);
		back();
	}

	private void back() {
		is_exit = true;
		finish();
	}

	@Override
	public void onBackPressed() {
		// Goes through back so is_exit is set and any result already set by send is kept.
		back();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The location layer is turned off and the map view destroyed before the activity leaves
		// the app's list.
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
