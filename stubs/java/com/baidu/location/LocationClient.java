// Stand-in for Baidu location's LocationClient: hands on to android.location.LocationManager. Each
// start/requestLocation reports the newest last known location, or else the first fix a provider
// sends, to the registered listeners on the main thread; with no provider to ask it reports a failed
// location (locType 62, no coordinates). Coordinates are passed on as the provider gives them.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final int TYPE_GPS = 61;
	private static final int TYPE_FAILED = 62;
	private static final int TYPE_NETWORK = 161;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private FirstFix pending;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	/** Stops the client: a fix still awaited is no longer asked for nor reported. */
	public void stop() {
		started = false;
		if (pending != null) {
			pending.cancel();
			pending = null;
		}
	}

	public void requestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			report(null);
			return;
		}
		try {
			Location last = null;
			for (String provider : manager.getAllProviders()) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				report(last);
				return;
			}
			List<String> asked = new ArrayList<String>();
			for (String provider : manager.getProviders(true)) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)
						|| (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider))) {
					continue;
				}
				asked.add(provider);
			}
			if (asked.isEmpty()) {
				report(null);
				return;
			}
			pending = new FirstFix(manager);
			for (String provider : asked) {
				manager.requestSingleUpdate(provider, pending, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			report(null);
		}
	}

	private void report(Location location) {
		final BDLocation bd = new BDLocation();
		if (location == null) {
			bd.setLocType(TYPE_FAILED);
		} else {
			bd.setLatitude(location.getLatitude());
			bd.setLongitude(location.getLongitude());
			bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_NETWORK);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(bd);
				}
			}
		});
	}

	/** Reports the first fix of any asked provider and stops asking the others. */
	private class FirstFix implements LocationListener {
		private final LocationManager manager;
		private boolean done;

		FirstFix(LocationManager manager) {
			this.manager = manager;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (done) {
				return;
			}
			cancel();
			report(location);
		}

		void cancel() {
			done = true;
			manager.removeUpdates(this);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
