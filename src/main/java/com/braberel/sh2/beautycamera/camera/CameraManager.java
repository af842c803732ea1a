/*
 * Owns the one shared android.hardware.Camera: it finds the front and back camera ids once at
 * construction, opens the current camera lazily in getCamera(), and closes it in release() or
 * switchCamera(). A capture runs takePicture, then autofocus with AutoFocusDelayCallback, then
 * OneShotPreviewTask after a delay, then PreviewFrameCallback. That last step reads the stored
 * activity, the session listener and displayRotation, and decodes the frame with convertToBitmap.
 * The volatile capturing flag gates focus() and takePicture(), so a request made while it is true
 * is dropped. Within these files it is cleared only by release() or setCapturing().
 */
package com.braberel.sh2.beautycamera.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraManager {

    /**
     * Degrees PreviewFrameCallback rotates the captured frame by; the front camera uses the
     * negated value.
     */
    public int displayRotation = 0;

    private Camera camera;
    /**
     * -1 means no camera is chosen, and isFrontCamera() then answers false.
     */
    private int cameraId = -1;
    /**
     * Both back-camera fields hold the lowest back-facing index; useBackCamera reads backCameraId,
     * while switchCamera reads firstBackCameraId.
     */
    private int backCameraId = -1;
    private int firstBackCameraId = -1;
    private int frontCameraId = -1;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    private CameraSession session;
    Activity activity = null;
    private CopyOnWriteArrayList<Uri> photoUris = new CopyOnWriteArrayList<Uri>();
    /**
     * Read without the lock as a fast path and rechecked under it, so it must stay volatile.
     */
    private volatile boolean capturing = false;
    /**
     * Storage helper from the media package, filled in by PreviewFrameCallback for the stored
     * activity.
     */
    com.braberel.sh2.beautycamera.media.CameraManager photoStorage = null;
    private int rotationOffset = 0;

    public static final CameraManager getInstance() {
        return CameraManagerHolder.instance;
    }

    /**
     * Keeps the lowest index per facing. Example: with camera 0 facing back and camera 1 facing
     * front, both back ids become 0, front becomes 1, and cameraId starts at 0; with no back
     * camera it stays -1.
     */
    CameraManager() {
        // cache cameraId
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            switch (cameraInfo.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    if (-1 == frontCameraId) {
                        frontCameraId = i;
                    }
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    if (-1 == firstBackCameraId) {
                        firstBackCameraId = i;
                        backCameraId = i;
                    }
                    break;
                default:
                    break;
            }
            // Recomputed on each pass, so only the value after the last camera counts.
            cameraId = ((-1 != backCameraId) ? backCameraId : firstBackCameraId);
        }
    }

    private Camera openCurrentCamera() {
        return openCamera(cameraId);
    }

    /**
     * Records the opened id as current and fixes the display orientation at 90 degrees whatever
     * the device rotation; Camera.open throws a RuntimeException if the camera cannot be opened.
     */
    private Camera openCamera(int cameraId) {
        Camera result = Camera.open(cameraId);
        this.cameraId = cameraId;
        result.setDisplayOrientation(90);
        return result;
    }

    /**
     * The preview callback is cleared before release so no frame is delivered to a released
     * camera; cameraId is kept, so the next getCamera() reopens the same camera.
     */
    public void release() {
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        capturing = false;
        photoUris.clear();
    }

    /**
     * Every camera access in these files comes through here, so any use after release() opens the
     * camera again.
     */
    public Camera getCamera() {
        if (null == camera) {
            camera = openCurrentCamera();
        }
        return camera;
    }

    /**
     * Encodes the NV21 frame to an in-memory JPEG at quality 80 and decodes it as RGB_565, 2 bytes
     * per pixel, so 1280x720 takes about 1.8 MB.
     */
    public Bitmap convertToBitmap(byte[] input, int width, int height)
    {
        YuvImage yuv = new YuvImage(input, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, width, height);
        int quality = 80;
        yuv.compressToJpeg(rect, quality, out);
        byte[] bytes = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Shared by every capture; OneShotPreviewTask registers it for exactly one frame.
     */
    Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

    /**
     * Stores the activity and listener for PreviewFrameCallback and calls onShutter at once,
     * before any busy check. With a null focusMode, autofocus is skipped and the frame is
     * requested after 100 ms without setting capturing.
     */
    public void takePicture(Activity activity, CaptureCallback callback) {
        this.activity = activity;
        getSession().listener = callback;
        callback.onShutter();

        Runnable previewTask = new OneShotPreviewTask(this);

        // Double-checked: the outer read skips the lock when busy, and the inner read stops two
        // threads from both starting autofocus.
        if (!capturing) {
            synchronized (this) {
                if (!capturing) {
                    if (null == focusMode) {
                        Handler handler = new Handler();
                        handler.postDelayed(previewTask, 100);
                    } else {
                        capturing = true;
                        final Camera camera = getCamera();
                        camera.autoFocus(new AutoFocusDelayCallback(this, previewTask));
                    }
                }
            }
        }
    }

    public void switchCamera() {
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // From the front id it moves to the first back id, and from any other id to the front id;
        // capturing is left as it was.
        cameraId = (frontCameraId == cameraId ? firstBackCameraId : frontCameraId);
        camera = openCamera(cameraId);
    }

    public boolean hasFrontCamera() {
        return -1 != frontCameraId;
    }

    /**
     * Asks the system for the current id's facing rather than comparing it with frontCameraId.
     */
    public boolean isFrontCamera() {
        if (hasFrontCamera() && -1 != cameraId) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            return Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing;
        } else {
            return false;
        }
    }

    /**
     * Only selects the back id and closes the open camera; the next getCamera() opens the back
     * camera.
     */
    public void useBackCamera() {
        cameraId = backCameraId;
        release();
    }

    /**
     * onFocusStart fires before the busy check, so it is reported even when no autofocus starts
     * and no onFocusEnd follows.
     */
    public void focus(final FocusListener listener) {
        if (null != listener) {
            listener.onFocusStart();
        }

        if (!capturing) {
            synchronized (this) {
                if (!capturing) {
                    // Set before autoFocus, so later focus or capture requests are dropped until
                    // capturing is cleared.
                    capturing = true;
                    final Camera camera = getCamera();
                    camera.autoFocus(new FocusCallback(this, listener));
                }
            }
        }
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public void reapplyFlashMode() {
        applyFlashMode(this.flashMode);
    }

    /**
     * The mode is stored first, so reapplyFlashMode can push it again later; the camera parameters
     * change only when the current camera is not front-facing.
     */
    public void applyFlashMode(String flashMode) {
        this.setFlashMode(flashMode);

        if (!isFrontCamera()) {
            Camera camera = getCamera();
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(flashMode);
            camera.setParameters(params);
        }
    }

    /**
     * Lazily creates the one session that carries the capture listener from takePicture to
     * PreviewFrameCallback; there is no locking here.
     */
    final CameraSession getSession() {
        if (null != session) {
            return session;
        } else {
            session = new CameraSession();
            return session;
        }
    }

}
