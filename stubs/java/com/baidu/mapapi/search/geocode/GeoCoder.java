// Stand-in for Baidu map search's GeoCoder: hands a reverse geocode on to android.location.Geocoder
// (with the context given to SDKInitializer) on a background thread; the result, with the first
// address line found or a null address, reaches the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Releases the coder: a result still on its way reaches no listener. */
	public void destroy() {
		listener = null;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng location = option.location;
		final Context context = SDKInitializer.getContext();
		if (location == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = null;
				if (context != null) {
					try {
						List<Address> found = new Geocoder(context).getFromLocation(location.latitude, location.longitude, 1);
						if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
							address = found.get(0).getAddressLine(0);
						}
					} catch (IOException e) {
						// no address: the result carries null
					}
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(location, address);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
	}
}
