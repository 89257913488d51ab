/*
 * Wraps one shared LocationClient and delivers location results to an IGetLocationListener, one
 * request at a time. A public request stores the listener, resets the retry count and mode flag,
 * then starts or re-triggers the client. MyLocationListenner posts a code to the handler: 0 for
 * success, 2 for failure, 3 for retry. On success or failure the handler stops the client before
 * calling back. The listener, retry count and mode are shared fields, so a new request overwrites
 * those of one still pending.
 */
package com.evratra.xunmaiim.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

//百度定位辅助类。
public class BaiduLoacationUtil {

	private IGetLocationListener getLocationListener;
	private MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Decremented on each type-63 result and reset on each new request. Starting at 3, the first two
	 * such results retry, and the third ends in onFail.
	 */
	private int try_count = 3;

	private boolean isGoogleLoc = false;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * first calls getInstance, and callbacks run on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				mLocClient.stop();
				if (getLocationListener != null) {
					getLocationListener.onSuccess((BDLocation) msg.obj);
				}
			}else if(msg.what == 2){
				mLocClient.stop();
				if (getLocationListener != null) {
					getLocationListener.onFail();
				}
			}
			else if(msg.what == 3){
				getLoaction();
			}
		}
	};

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile BaiduLoacationUtil instance;

	public static BaiduLoacationUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (BaiduLoacationUtil.class) {
				if (instance == null) {
					instance = new BaiduLoacationUtil(context);
				}
			}
		}
		return instance;
	}

	private BaiduLoacationUtil(Context context) {
		mLocClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// While started, the client repeats every 5 * 60 * 1000 = 300000 ms; the handler stops it
		// after each result.
		option.setScanSpan(5 * 60 * 1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(option);
	}

	public void getLoaction(IGetLocationListener getLocationListener) {
		this.isGoogleLoc = false;
		this.try_count = 3;
		this.getLocationListener = getLocationListener;
		getLoaction();
	}

	public void getGoogleLoaction(IGetLocationListener getLocationListener) {
		this.isGoogleLoc = true;
		this.try_count = 3;
		this.getLocationListener = getLocationListener;
		getLoaction();
	}

	private void getLoaction() {
		// Starts the client if it is stopped; otherwise asks the running client for a new fix.
		if (!mLocClient.isStarted()){
			mLocClient.start();
		}
		else
			mLocClient.requestLocation();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				handler.sendEmptyMessage(2);
				return;
			}
			
			// 定位失败时重试，最多三次
			if (location.getLocType() == 63) {
				try_count -= 1;
				if (try_count > 0)
					handler.sendEmptyMessage(3);
				else
					handler.sendEmptyMessage(2);
				return;
			}
			double lLatitude = location.getLatitude();
			double lLongitude = location.getLongitude();
			// A zero latitude or longitude is reported as a failure rather than as a position.
			if(lLatitude == 0 || lLongitude == 0){
				handler.sendEmptyMessage(2);
				return;
			}
			// The converted coordinates are written back into the same BDLocation before it is
			// posted, with index 0 as latitude and index 1 as longitude.
			if (isGoogleLoc) {
				double msg[] = BaiDuMapUtil.baiduToGaode(lLatitude, lLongitude);
				lLatitude = msg[0];
				lLongitude = msg[1];
				location.setLatitude(lLatitude);
				location.setLongitude(lLongitude);
			}

			Message message = new Message();
			message.what = 0;
			message.obj = location;
			handler.sendMessage(message);
		}

	}
}
