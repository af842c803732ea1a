package com.braberel.sh2.beautycamera.camera;

import android.content.res.Configuration;

/**
 * One three-axis reading with its derived azimuth, pitch and roll.
 */
class AxisSample {
    final OrientationSensor owner;
    double azimuth;
    double pitch;
    double roll;
    float values[];

    public AxisSample(OrientationSensor orientationsensor) {
        owner = orientationsensor;
    }

    public void update(float[] afloat) {
        // A null array leaves the previous reading untouched.
        if (afloat == null) {
            return;
        }
        if (3 > afloat.length) {
            throw new IllegalArgumentException(
                    "Axis constructor's argument need three elements");
        }
        // Copied so later changes to the sensor's array do not alter this sample.
        values = (float[]) afloat.clone();
        // Matrix output is in radians, legacy orientation values already in degrees.
        if (owner.rotationReady) {
            azimuth = Math.toDegrees(afloat[0]);
            pitch = Math.toDegrees(afloat[1]);
            roll = Math.toDegrees(afloat[2]);
            return;
        }
        azimuth = afloat[0];
        // In landscape, pitch and roll swap and roll changes sign; other orientations keep the old
        // pitch and roll.
        switch (owner.screenOrientation) {
            default:
                return;

            case Configuration.ORIENTATION_PORTRAIT:
                pitch = afloat[1];
                roll = afloat[2];
                return;

            case Configuration.ORIENTATION_LANDSCAPE:
                pitch = afloat[2];
                roll = -afloat[1];
                break;
        }
    }

    @Override
    public String toString() {
        return (new StringBuilder(String.valueOf(
                String.valueOf(Math.floor(pitch)))
        )).append(",").append(
                String.valueOf(Math.floor(roll)))
                .append(",")
                .append(String.valueOf(Math.floor(azimuth)))
                .toString();
    }
}
