/*
 * Shows a target point, taken from the "mineLng" and "mineLat" string extras, on a Baidu map
 * together with its reverse-geocoded address. onCreate converts the target with
 * BaiDuMapUtil.gaodeToBaidu, sets up the map and geocoder, then asks for the device location. When
 * that succeeds, the device position is drawn and message 0 is posted to myHandler, which calls
 * SearchButtonProcess to reverse-geocode the target. onGetReverseGeoCodeResult adds the marker,
 * shows the address and pans to the target, once per activity because of isFirstLoc. is_exit, set
 * in back(), keeps a late location callback off the map.
 */
package com.evratra.xunmaiim.activity.map.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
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

public class LocationNavigationActivity extends Activity implements OnGetGeoCoderResultListener{
	
	MapView mMapView;
	BaiduMap mBaiduMap;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	private TextView showAddr;
	/**
	 * Stays 0.0 unless both extras are non-empty, so without them the lookup and pan target
	 * latitude 0, longitude 0.
	 */
	private double endLatitude = 0.0;
	private double endLongitude = 0.0;

	BitmapDescriptor mCurrentMarker;
	GeoCoder mSearch = null;
	
	/**
	 * Cleared after the first usable reverse-geocode result, so later results add no second marker
	 * and cause no second pan.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Set only in back(); a location callback arriving after that is ignored.
	 */
	boolean is_exit = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location_navigation);
		showAddr = (TextView) findViewById(R.id.map_bubbleText);
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.look_location));
		mSearch = GeoCoder.newInstance();
		// Results of mSearch.reverseGeoCode are delivered to onGetReverseGeoCodeResult on this
		// activity.
		mSearch.setOnGetGeoCodeResultListener(this);
		
		/**获取传递过来的参数数据**/
		if (!TextUtils.isEmpty(getIntent().getStringExtra("mineLng")) && !TextUtils.isEmpty(getIntent().getStringExtra("mineLat"))){
			endLongitude = Double.parseDouble(getIntent().getStringExtra("mineLng"));
			endLatitude = Double.parseDouble(getIntent().getStringExtra("mineLat"));
			// The pair comes back with latitude at index 0 and longitude at index 1, the same
			// order as the arguments.
			double[] end = BaiDuMapUtil.gaodeToBaidu(endLatitude, endLongitude);
			endLatitude = end[0];
			endLongitude = end[1];
		}

		mMapView = (MapView) findViewById(R.id.get_now_addresss_map_view);
		mBaiduMap = mMapView.getMap();
		// Needed for setMyLocationData in getLocation to show anything; onDestroy turns it off
		// again.
		mBaiduMap.setMyLocationEnabled(true);
		//缩放地图
		float zoomLevel = 16;
		// Zoom is set here only; the later pan in onGetReverseGeoCodeResult changes just the
		// center.
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(zoomUpdate);
		// 定位初始化
		getLocation();

		
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	private void getLocation(){
		// The target lookup is started only from onSuccess, and onFail does nothing, so without a
		// device fix no marker or address appears.
		QYXApplication.getInstance().GetBaiduLoacationUtil().getLoaction( new IGetLocationListener() {
			
			@Override
			public void onSuccess(BDLocation location) {
				if (!is_exit && !isFinishing()){
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder()
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);
					// Posting through myHandler runs SearchButtonProcess on the thread that
					// created the activity rather than inside the location callback.
					Message msg = myHandler.obtainMessage();
		            msg.what = 0;
		            myHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFail() {
				
			}
		});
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

		if(mBaiduMap!=null){
			// 关闭定位图层
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		
		// Drops a still-pending message 0, so SearchButtonProcess cannot run against the geocoder
		// destroyed just below.
		myHandler.removeCallbacksAndMessages(null);
		if (mSearch != null) {
			mSearch.destroy();
		}
		
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// back() sets is_exit before the activity finishes, so a late location result is ignored.
		back();
		super.onBackPressed();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	
	 /**
     * 动态显示位置
     */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what 0, sent from getLocation, triggers work; other codes are ignored.
			switch (msg.what) {
			case 0:
				SearchButtonProcess();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or one with no location changes nothing and leaves isFirstLoc true, so a
		// later result can still place the marker. The marker goes at the geocoder's location,
		// while the pan uses endLatitude and endLongitude.
		if (isFirstLoc && result != null && result.getLocation() != null) {
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_navigation)));
			//显示目标位置的地址
			if(!TextUtils.isEmpty(result.getAddress())){
				showAddr.setText(result.getAddress());
			}
			isFirstLoc = false;
			//移动到目标位置
			LatLng ll = new LatLng(endLatitude, endLongitude);
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(update);
		}
		
	}
	
	/**
	 * Asynchronous: the answer arrives later in onGetReverseGeoCodeResult.
	 */
	public void SearchButtonProcess() {
		LatLng ptCenter = new LatLng(endLatitude, endLongitude);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
	}
	
	private void back(){
		is_exit = true;
		finish();
	}
}
