/*
 * Starts the camera launcher under Robolectric and prints what the screen shows. Two cameras are
 * declared in ShadowCamera, the launcher activity is set up, and its preview surface callbacks are
 * invoked by hand with a 720x1280 portrait size. The visible view tree is then walked recursively
 * and printed, with resource names and non-empty texts. declareCameras is also used by RulesTest
 * before it opens a camera.
 */
package com.braberel.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberel.beautycamera.view.CameraPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The program's start in its host: opens the launcher with a back and a front camera declared,
 * brings its preview surface up and prints what the screen shows.
 * Run alone: mvn -q test -Dtest=StartCameraScreen
 */
@RunWith(RobolectricTestRunner.class)
public class StartCameraScreen {

    static void declareCameras() {
        // Id 0 is the back camera at 90 degrees and id 1 the front camera at 270; the controller's
        // rotation check in RulesTest relies on the 90.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The launcher with its preview surface created and sized as a portrait screen. */
    static BeautyCameraPreviewActivity startLauncher() {
        declareCameras();
        BeautyCameraPreviewActivity activity =
                Robolectric.buildActivity(BeautyCameraPreviewActivity.class).setup().get();
        CameraPreviewView preview = activity.findViewById(R.id.camerapreview);
        // The surface callbacks are called directly, in the order created and then changed, as the
        // platform would.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 720, 1280);
        return activity;
    }

    @Test
    public void launcherShowsTheCameraScreen() {
        BeautyCameraPreviewActivity activity = startLauncher();
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), "", screen);
        System.out.println("Camera screen:\n" + screen);
        // The launcher opens camera 0, the back camera.
        assertTrue(ShadowCamera.getLastOpenedCameraId() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter).getVisibility());
        assertTrue(screen.toString().contains("CameraPreviewView"));
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Hidden views and their whole subtrees are left out, so the printout shows only what is
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        // Views without an id are skipped here, since looking up an entry name needs a real
        // resource id.
        if (view.getId() > 0) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of the tree is indented by two more spaces.
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
