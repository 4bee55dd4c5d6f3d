/*
 * Each instance is meant for a single reading. requestSensorValues registers the listener on a new
 * HandlerThread. getSensorValues then blocks on a one-count latch until onSensorChanged stores the
 * first reading, and afterwards unregisters and stops the thread. The latch never resets, so later
 * readings are dropped, and a second request on the same object returns the first values at once.
 */
package com.callalin.ngsx.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Takes one reading of the device's default sensor of a type. Readings are delivered on a thread
 * of the monitor's own, so one can arrive while the caller waits, even on the UI thread.
 */
public class NgsXSensorMonitoring implements SensorEventListener
{
	private static final long READING_WAIT_MS = 1000;

	private final SensorManager m_sensor_manager;
	private final Sensor m_sensor;
	/**
	 * Counts down once, at the first reading. Once its count is zero, onSensorChanged ignores
	 * every later event.
	 */
	private final CountDownLatch m_reading_latch = new CountDownLatch(1);
	private float[] m_values = new float[0];
	private HandlerThread m_sensor_thread;

	public NgsXSensorMonitoring(Context context, int sensor_type) {
		m_sensor_manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		m_sensor = m_sensor_manager.getDefaultSensor(sensor_type);
	}

	public void requestSensorValues() {
		if (m_sensor == null) {
			return;
		}
		m_sensor_thread = new HandlerThread("NgsXSensorMonitoring");
		m_sensor_thread.start();
		m_sensor_manager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_FASTEST, new Handler(m_sensor_thread.getLooper()));
	}

	/**
	 * Waits up to a second for the first reading; an empty array when the device has no such
	 * sensor or no reading came in time.
	 */
	public float[] getSensorValues() {
		// Null when requestSensorValues was never called or found no sensor.
		if (m_sensor_thread == null) {
			return new float[0];
		}
		try {
			m_reading_latch.await(READING_WAIT_MS, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		finally {
			// Runs on success, timeout or interrupt alike, so neither the listener nor the thread
			// outlives this call.
			m_sensor_manager.unregisterListener(this);
			m_sensor_thread.quitSafely();
		}
		// Pairs with the lock in onSensorChanged, so the array stored on the sensor thread is seen
		// here.
		synchronized (this) {
			return m_values;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			if (m_reading_latch.getCount() == 0) {
				return;
			}
			m_values = event.values.clone();
		}
		m_reading_latch.countDown();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
