/*
 * Lazily created holder of the proximity sensor and a screen-waking wake lock, used to turn the
 * screen on briefly when nothing covers the sensor. getInstance builds the first instance, whose
 * constructor stores itself in the static field. listenForProximity then takes one sensor reading
 * and acquires the wake lock for 5000 ms if the reading equals or exceeds the sensor's maximum
 * range.
 */
package robj.floating.notifications.other;

import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

import robj.floating.notifications.App;

public class Device {

  private static Device instance;
  private Sensor proximitySensor;
  SensorManager sensorManager;
  PowerManager.WakeLock wakeLock;

  public Device () {
    if (instance == null) {
      sensorManager = (SensorManager) App.getInstance().getSystemService(Service.SENSOR_SERVICE);
      PowerManager powerManager = (PowerManager) App.getInstance().getSystemService(Service.POWER_SERVICE);
      // Together the two flags make acquire switch the screen on at full brightness rather than
      // only keep it on.
      wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                          PowerManager.ACQUIRE_CAUSES_WAKEUP, App.getInstance().getPackageName());
      proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
      instance = this;
    }
  }

  public static Device getInstance() {
    return instance != null ? instance : new Device();
  }

  public void listenForProximity() {
    // Only listen while the wake lock isn't held
    if (!wakeLock.isHeld()) {
      sensorManager.registerListener(new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
          // A reading at the maximum range means nothing is near; for a sensor with range 5 that
          // reports 0 or 5, a reading of 5 wakes the screen and 0 only logs.
          if (sensorEvent.values[0] >= sensorEvent.sensor.getMaximumRange()) {
            Log.i("Device", "Wake screen.. (" + sensorEvent.values[0] + ")");
            // The timeout releases the lock after five seconds without a matching release call.
            wakeLock.acquire(5000);
          } else {
            Log.i("Device", "Sensor too close.. (" + sensorEvent.values[0] + ")");
          }
          // The listener removes itself after its first event, so each call yields a single
          // reading.
          sensorManager.unregisterListener(this);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
      }, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
  }
}
