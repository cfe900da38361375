package com.jallatix.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Eager singleton holding the compass heading, so appContext must be set before this class is
 * first used.
 */
final class OrientationSensor {
	private static OrientationSensor instance = new OrientationSensor();

	public static OrientationSensor getInstance() {
		return instance;
	}
	
	private OrientationSensor() {
		try {
			SensorManager sensorManager = (SensorManager)JallaTixAppInfo.appContext.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			boolean isSensorAccelerometerReady = 
				sensorManager.registerListener(sensorListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
			
			Sensor sensorMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			isSensorAccelerometerReady &= 
				sensorManager.registerListener(sensorListener, sensorMagnetic, SensorManager.SENSOR_DELAY_UI);
			// A heading needs both sensors. If either registration fails, both listeners are
			// dropped and azimuth stays 0.
			if(!isSensorAccelerometerReady) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch(Exception e) {
			
		}
	}
	
	@Override
	protected final void finalize() throws Throwable {
		try {
			SensorManager sensorManager = (SensorManager)JallaTixAppInfo.appContext.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(sensorListener);
		} catch(Exception e) {
			
		}
		super.finalize();
	}
	
	public final String getAzimuthText() {
		return String.valueOf(azimuth);
	}

	private float[] gravity = new float[3];
	private float[] geomagnetic = new float[3];
	private float[] orientationAngles = new float[3];
	private float[] rotationMatrix = new float[9];
	private int azimuth;
	
	private SensorEventListener sensorListener = new SensorEventListener() {
		public final void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER: gravity = event.values; break;
				case Sensor.TYPE_MAGNETIC_FIELD: geomagnetic = event.values; break;
			}
			// Returns false when no rotation can be derived; azimuth then keeps its last value.
			boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
			if(success) {
				SensorManager.getOrientation(rotationMatrix, orientationAngles);
				// Azimuth comes in radians within [-π, π]. Adding 360 to negatives maps it to
				// 0..359, e.g. -90 becomes 270.
				azimuth = (int) Math.toDegrees(orientationAngles[0]);
				if(azimuth < 0) {
					azimuth += 360;
				}
			}
		  }

		  @Override
		  public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	};
}
