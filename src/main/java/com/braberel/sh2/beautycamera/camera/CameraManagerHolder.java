/*
 * Holds the single CameraManager, built when this class initializes.
 */
package com.braberel.sh2.beautycamera.camera;

class CameraManagerHolder {

    static volatile CameraManager instance = new CameraManager();

}
