/*
 * Watches the accelerometer and calls a listener once after a burst of steady readings that
 * follows a sharp movement. Each axis is smoothed through its own trimmed-mean filter. Samples are
 * then compared only when at least 60 ms apart, and the summed change per unit time sets or
 * advances a counter. startListening registers the sensor listener only once, until stopListening
 * unregisters it and clears the manager.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.capture.TrimmedMeanFilter;

import java.util.List;

// 흔들림 검출

public class ShakeDetector {
    public static abstract class ShakeListener {
        public abstract void onShake();
    }

    private final Context context;
    private SensorManager sensorManager = null;
    private ShakeListener listener = null;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        // One filter per axis, each over 8 samples, smooths out single spikes before speed is
        // computed.
        private final TrimmedMeanFilter[] filters = new TrimmedMeanFilter[] {
                new TrimmedMeanFilter(8), new TrimmedMeanFilter(8), new TrimmedMeanFilter(8)
        };
        private long lastUpdateTime = System.currentTimeMillis();
        private float lastX;
        private float lastY;
        private float lastZ;
        private int shakeCount = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }

            float[] values = new float[]{
                    filters[0].filter(event.values[0]),
                    filters[1].filter(event.values[1]),
                    filters[2].filter(event.values[2])
            };

            long currentTime = System.currentTimeMillis();
            long diffTime = (currentTime - lastUpdateTime);
            // Every event still feeds the filters, but comparisons wait until 60 ms have passed
            // since the last one, so the time divisor is never zero.
            if (diffTime < 60) {
                return;
            }

            // Uses the change in the sum of the three axes, not a vector length. Example: sums of
            // 9.8 and then 10.1 over 100 ms give 0.3 / 100 * 10000 = 30.
            float speed = Math.abs(values[0] + values[1] + values[2] - lastX - lastY - lastZ) / diffTime * 10000;
            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];

            if (speed < 7) {
                // onShake fires only when the count reaches exactly 4. Further quiet samples keep
                // counting past 4 without firing again until a reading above 35 resets the
                // counter.
                if ((++shakeCount) == 4) {
                    listener.onShake(); // 쉐이크 이벤트
                }

            } else if (speed > 35) { // speed: >35, ready
                shakeCount = 0;
            }

            lastUpdateTime = System.currentTimeMillis();
        }
    };

    public ShakeDetector(Context context) {
        this.context = context;
    }

    public void startListening(ShakeListener listener) {
        this.listener = listener;

        // A second call without stopListening only swaps the callback; the sensor listener is
        // never registered twice.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // A device with no accelerometer keeps the manager but never receives events.
            if (sensors.size() > 0) {
                Sensor sensor = sensors.get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }

        }
    }

    public void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
    }
}
