/*
 * Turns accelerometer readings into shake events for one OnShakeListener. The constructor calls
 * start, which registers with the sensor service at game rate. onSensorChanged measures each
 * reading in units of gravity and calls the listener no more than once a second. stop unregisters,
 * and a later start can register again.
 */
package com.evratra.xunmaiim.activity.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测：监听加速度传感器，合加速度超过 2.7g 即为一次摇动（两次之间至少隔 1 秒）。
 * 构造时即开始监听；stop() 停止，start() 重新开始。
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * Compared with the length of the acceleration vector in g; a phone at rest reads about 1 g,
	 * so only strong motion passes.
	 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
	private static final long SHAKE_SLOP_MS = 1000;

	private Context mContext;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started;
	private long lastShakeTime;

	public ShakeListener(Context context) {
		mContext = context;
		start();
	}

	public void start() {
		if (started) {
			return;
		}
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// started stays false when there is no accelerometer or registration fails, so a later
			// start tries again.
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		started = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// For example, readings of 19.6, 19.6 and 9.8 m/s² give 2, 2 and 1 g, and sqrt(4 + 4 + 1)
		// = 3 g, which is above the threshold.
		float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce < SHAKE_THRESHOLD_GRAVITY) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// A lastShakeTime of 0 means no shake yet; after that, readings within 1000 ms of the last
		// shake are dropped and don't restart the wait.
		if (lastShakeTime != 0 && now - lastShakeTime < SHAKE_SLOP_MS) {
			return;
		}
		lastShakeTime = now;
		if (onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
