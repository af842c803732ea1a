/*
 * Turns accelerometer, magnetic field and orientation sensor events into azimuth, pitch and roll,
 * and maps them to four tilt callbacks. Until both accelerometer and magnetic readings exist, the
 * orientation sensor's values are used directly. After that, a rotation matrix built from the two
 * readings and remapped for the screen orientation captured at construction is converted to
 * angles, and orientation sensor events are ignored. The three AxisSample objects read
 * rotationReady and screenOrientation from this object. Each event may fire the angle listener and
 * at most one tilt callback.
 */
package com.braberel.sh2.beautycamera.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
    private OrientationListener orientationListener;
    private AngleListener angleListener;
    private SensorManager sensorManager;
    /**
     * Set once both accelerometer and magnetic samples hold values; it switches AxisSample to
     * degree conversion and this class to the matrix path and its tilt thresholds.
     */
    boolean rotationReady;
    /**
     * 4x4 buffers: getRotationMatrix fills the first, the remap writes the second, and
     * getOrientation then reuses the first as its output.
     */
    private float[] rotationMatrix;
    private float[] remappedMatrix;
    private AxisSample rotationSample;
    private AxisSample accelerometerSample;
    private AxisSample magneticSample;
    private boolean listening;
    private Context context;
    /**
     * Read once at construction, so later configuration changes are not seen.
     */
    final int screenOrientation;

    public OrientationSensor(Context context) {
        listening = false;
        rotationSample = new AxisSample(this);
        accelerometerSample = new AxisSample(this);
        magneticSample = new AxisSample(this);
        rotationMatrix = new float[16];
        remappedMatrix = new float[16];
        rotationReady = false;
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        screenOrientation = this.context.getResources().getConfiguration().orientation;
    }

    public OrientationSensor setOrientationListener(OrientationListener listener) {
        orientationListener = listener;
        return this;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerSample.update(event.values);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticSample.update(event.values);
                break;
            case Sensor.TYPE_ORIENTATION:
                // Once the matrix path is active, raw orientation events are skipped so they
                // cannot overwrite the matrix angles.
                if (!rotationReady)
                    rotationSample.update(event.values);
                break;
        }
        if (accelerometerSample.values != null && magneticSample.values != null) {
            rotationReady = true;
            // getRotationMatrix returns false when the two readings cannot give a matrix, for
            // example in free fall; the previous angles then stay.
            if (SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerSample.values, magneticSample.values)) {
                // Portrait keeps the device axes, and landscape remaps them so the angles follow
                // the rotated screen; any other orientation leaves remappedMatrix as the previous
                // event left it.
                switch (screenOrientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        SensorManager.remapCoordinateSystem(rotationMatrix,
                                SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        SensorManager.remapCoordinateSystem(rotationMatrix,
                                SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
                        break;
                    default:
                        break;
                }
                // getOrientation writes azimuth, pitch and roll into the first three slots of
                // rotationMatrix and returns that array, so the sample copies all sixteen values
                // but reads only the first three.
                rotationSample.update(SensorManager.getOrientation(remappedMatrix, rotationMatrix));
            }
        }
        // No angles or tilts are reported until some sample has produced values.
        if (rotationSample.values != null) {
            if (angleListener != null) {
                angleListener.onAnglesChanged(rotationSample.azimuth,
                        rotationSample.pitch, rotationSample.roll);
            }
            if (orientationListener != null) {
                // With matrix angles, pitch below -40 and roll under 30 is left, and pitch above
                // 40 and roll under 30 is right. Roll between 45 and 135 with pitch within ±30 is
                // up, and roll between -135 and -45 with pitch within ±30 is down. Example: pitch
                // -50 and roll 10 fire onTiltLeft.
                if (isRotationReady()) {
                    if (-40D > rotationSample.pitch && 30D > rotationSample.roll) {
                        orientationListener.onTiltLeft();
                    } else if (40D < rotationSample.pitch && 30D > rotationSample.roll) {
                        orientationListener.onTiltRight();
                    } else if (45D < rotationSample.roll && 135D > rotationSample.roll && -30D < rotationSample.pitch && 30D > rotationSample.pitch) {
                        orientationListener.onTiltUp();
                    } else if (-135D < rotationSample.roll && -45D > rotationSample.roll && -30D < rotationSample.pitch && 30D > rotationSample.pitch) {
                        orientationListener.onTiltDown();
                    }
                } else if (70D < rotationSample.pitch) {
                    orientationListener.onTiltLeft();
                } else if (rotationSample.pitch < -70D) {
                    orientationListener.onTiltRight();
                } else if (rotationSample.roll < -70D) {
                    orientationListener.onTiltDown();
                } else if (70D < rotationSample.roll) {
                    orientationListener.onTiltUp();
                }
            }
        }
    }

    public void start() {
        // Registers this listener at UI rate for every matching sensor in the full list; listening
        // becomes true only if at least one was found.
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                case Sensor.TYPE_MAGNETIC_FIELD:
                case Sensor.TYPE_ORIENTATION:
                    sensorManager.registerListener(this, sensor,
                            SensorManager.SENSOR_DELAY_UI);
                    listening = true;
                    break;
                default:
                    break;
            }
        }
    }

    public void stop() {
        if (listening) {
            // unregisterListener(this) removes all of this listener's registrations at once, and
            // clearing the flag makes a second stop do nothing.
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    public boolean isRotationReady() {
        return rotationReady;
    }
}
