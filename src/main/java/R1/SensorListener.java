/*
 * Reads the rotation-vector sensor, when the device has one, and turns each event into azimuth,
 * pitch and roll in degrees. The rotation matrix is remapped to the current display rotation, so
 * the heading follows the screen and not the device's natural orientation. All three angles are
 * written into the shared AppComponents.sensorValues array on every event. The callback receives
 * only the azimuth, once every interval events.
 */
package R1;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import luo.app.App;
import luo.speedometergps.MainActivity;

/** Turns the rotation-vector sensor into a compass heading, handed to the callback every {@link #interval} events. */
public class SensorListener implements SensorEventListener {
    public interface Callback {
        void onHeading(float degrees);
    }

    public final MainActivity activity;
    public final SensorManager sensorManager;
    public final Sensor sensor;
    /**
     * False on devices without the sensor; register then does nothing and no events arrive.
     */
    public final boolean available;
    /**
     * 1 forwards every event, and 3 forwards every third.
     */
    public int interval = 1;
    public Callback callback;
    private int count;
    /**
     * These arrays are reused on every event, so the sensor callback allocates nothing.
     */
    private final float[] rotation = new float[9];
    private final float[] remapped = new float[9];
    private final float[] orientation = new float[3];

    public SensorListener(MainActivity activity) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        available = sensor != null;
    }

    public void register() {
        if (available) {
            // SENSOR_DELAY_UI asks for a rate suited to user-interface updates.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        int axisX = SensorManager.AXIS_X;
        int axisY = SensorManager.AXIS_Y;
        // At ROTATION_0 the axes stay unchanged. The other cases map device axes to screen axes;
        // for example, at 90 degrees the screen's x is the device's y.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: axisX = SensorManager.AXIS_Y; axisY = SensorManager.AXIS_MINUS_X; break;
            case Surface.ROTATION_180: axisX = SensorManager.AXIS_MINUS_X; axisY = SensorManager.AXIS_MINUS_Y; break;
            case Surface.ROTATION_270: axisX = SensorManager.AXIS_MINUS_Y; axisY = SensorManager.AXIS_X; break;
        }
        SensorManager.remapCoordinateSystem(rotation, axisX, axisY, remapped);
        SensorManager.getOrientation(remapped, orientation);
        // Depends on App.instance being set while the listener is registered.
        float[] values = App.instance.getComponents().sensorValues;
        for (int i = 0; i < 3; i++) {
            // getOrientation gives radians in -π..π; adding 360 and taking the remainder maps
            // degrees into 0..360, so -90 becomes 270.
            values[i] = (float) ((Math.toDegrees(orientation[i]) + 360) % 360);
        }
        // The counter is reset only after a delivery, so a heading goes out on every interval-th
        // event.
        if (++count >= interval && callback != null) {
            count = 0;
            callback.onHeading(values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
