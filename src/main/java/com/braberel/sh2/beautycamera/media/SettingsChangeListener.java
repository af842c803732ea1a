/*
 * Notified by PhotoSizeConfig whenever any stored setting changes.
 */
package com.braberel.sh2.beautycamera.media;

public interface SettingsChangeListener {
    public  void onSettingsChanged();
}
