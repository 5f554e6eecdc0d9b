/*
 * Turns accelerometer readings into shake callbacks. The constructor registers with the sensor
 * service, and each reading is scaled to multiples of gravity. A total above 2.5 calls the
 * registered OnShakeListener. stop unregisters and start registers again.
 */
package com.zenvinor.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度超过阈值即认为摇动了手机。创建时就开始监听
 */
public class ShakeListener implements SensorEventListener {
	// 加速度超过重力加速度的倍数
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// On a device without an accelerometer nothing is registered, and no callback ever fires.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// This is the size of the acceleration vector in g, which is about 1 at rest. A reading of
		// (25, 0, 9.81) m/s² gives about 2.74, which fires the callback.
		float gForce = (float) Math.sqrt(x * x + y * y + z * z);
		// No debounce is applied, so each reading above the threshold calls onShake.
		if (gForce > SHAKE_THRESHOLD_GRAVITY && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
