/*
 * Holds one sensor reading of at least three values, plus the azimuth, pitch and roll taken from
 * it, using its owner's state to choose how. When the owner's rotationReady is set, the first
 * three values are treated as radians and converted to degrees. Before that they are used as they
 * come; in landscape, pitch and roll are swapped and roll is negated.
 */
package com.braberel.sh2.beautycamera.camera;

import android.content.res.Configuration;

class AxisSample {
    final OrientationSensor owner;
    double azimuth;
    double pitch;
    double roll;
    float values[];

    public AxisSample(OrientationSensor owner) {
        this.owner = owner;
    }

    public void update(float[] reading) {
        if (reading == null) {
            return;
        }
        if (3 > reading.length) {
            throw new IllegalArgumentException(
                    "Axis constructor's argument need three elements");
        }
        // The array is cloned so later reuse of the event's array leaves this sample's values
        // unchanged.
        values = reading.clone();
        if (owner.rotationReady) {
            azimuth = Math.toDegrees(reading[0]);
            pitch = Math.toDegrees(reading[1]);
            roll = Math.toDegrees(reading[2]);
            return;
        }
        azimuth = reading[0];
        switch (owner.screenOrientation) {
            // Any other screen orientation leaves the previous pitch and roll in place.
            default:
                return;

            case Configuration.ORIENTATION_PORTRAIT:
                pitch = reading[1];
                roll = reading[2];
                return;

            case Configuration.ORIENTATION_LANDSCAPE:
                pitch = reading[2];
                roll = -reading[1];
                break;
        }
    }

    @Override
    public String toString() {
        return Math.floor(pitch) + "," + Math.floor(roll) + "," + Math.floor(azimuth);
    }
}
