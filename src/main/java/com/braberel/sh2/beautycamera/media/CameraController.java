/*
 * Wraps the legacy android.hardware.Camera API. It opens the front or back camera, picks preview
 * and JPEG picture sizes near a target, applies a flash setting, and streams preview frames and
 * captured JPEGs to one FrameListener. The order the code needs is: open a camera, call
 * attachPreview (which configures parameters and registers the single reusable frame buffer),
 * startPreview, then takePicture and resumePreview, and releaseCamera at the end. The frame buffer
 * and preview dimensions are shared between configuration and the frame callback, which hands each
 * frame out and re-queues the same array. Methods that touch the camera check it for null, except
 * startPreview, which catches and prints the failure.
 */
package com.braberel.sh2.beautycamera.media;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.util.List;

public class CameraController implements
        Camera.PreviewCallback,
        Camera.PictureCallback,
        Camera.AutoFocusCallback{

    /**
     * The open camera; null before any open call and after releaseCamera.
     */
    private Camera camera = null;
    /**
     * Flash code read by applyFlashMode: 1 on, 2 off, 3 auto, 4 torch; any other value leaves the
     * camera's flash mode untouched.
     */
    private int flashMode;

    /**
     * Single buffer the camera fills with each preview frame; onPreviewFrame hands it out and
     * re-queues it, so frames reach the listener one at a time.
     */
    private byte[] previewBuffer;
    private int previewWidth;
    private int previewHeight;
    private int frameSize;
    /**
     * Requested preview size, stored by attachPreview and read by configurePreview.
     */
    private int targetWidth;
    private int targetHeight;

    private FrameListener frameListener = null;

    /**
     * Camera indices found by the constructor; frontFacingId stays -1 when no front camera is
     * found, and backFacingId keeps its default 0 when every camera faces front.
     */
    private int frontFacingId;
    private int backFacingId;
    private int currentFacingId;
    /**
     * Mounting orientation in degrees of each camera, taken from CameraInfo.orientation.
     */
    private float frontRotation;
    private float backRotation;

    // 摄像机预览显示
    private SurfaceHolder previewDisplay = null;

    /**
     * Reads each camera's facing and mounting orientation; the back camera is selected.
     */
    public CameraController(){
        Camera.CameraInfo info = new Camera.CameraInfo();
        frontFacingId = -1;
        // When several cameras share a facing, the highest index wins, because each later match
        // overwrites the earlier one.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++){
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                frontFacingId = i;
                frontRotation = info.orientation;
            } else {
                backFacingId = i;
                backRotation = info.orientation;
            }
        }
        currentFacingId = backFacingId;
    }

    /**
     * Returns the mounting angle of the selected camera, with 90 as the fallback when the selected
     * index matches neither recorded camera.
     */
    public float getRotation(){
        if (currentFacingId == backFacingId){
            return backRotation;
        }
        else if (currentFacingId == frontFacingId){
            return frontRotation;
        }
        return 90;
    }

    public boolean isFrontFacing(){
        if (currentFacingId == frontFacingId){
            return true;
        }
        return false;
    }

    public void setFrameListener(FrameListener listener){
        this.frameListener = listener;
    }

    public int getPreviewWidth(){
        return this.previewWidth;
    }

    public int getPreviewHeight(){
        return this.previewHeight;
    }

    /**
     * Among sizes whose width/height ratio is within 0.05 of the target ratio, picks the one whose
     * height is closest to targetHeight; when none qualifies, it picks the closest height over all
     * sizes. Null sizes give null. Example: target 1280x720 (ratio 1.778) with 640x480, 1920x1080
     * and 1280x720 skips 640x480 (ratio 1.333), then keeps 1280x720, whose height difference of 0
     * beats 360. Ties keep the earlier size because the comparison is strict.
     */
    public Camera.Size chooseBestSize(final List<Camera.Size> sizes, int targetWidth, int targetHeight){
        Camera.Size result = null;
        double aspectTolerance = 0.05;
        double targetRatio = (double) targetWidth / targetHeight;
        // Try to find an size match aspect ratio and size
        double minDiff = Double.MAX_VALUE;
        if(sizes == null){
            return null;
        }
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > aspectTolerance) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                result = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (result == null) {
            // A zero targetHeight with a nonzero targetWidth makes the target ratio infinite, so
            // the first pass rejects every size and this pass decides.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    result = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return result;
    }

    /**
     * Chooses the preview size from the target, then the picture size using the preview's own
     * width and height as the target, so photos keep the preview's shape when possible. Sets JPEG
     * format and quality 100, applies the flash mode and resizes the frame buffer. Does nothing
     * when no camera is open.
     */
    public void configurePreview(){
        if(camera != null){
            boolean hasChanged = false;
            Camera.Parameters params = camera.getParameters();
            Camera.Size previewSize = null;
            if(params != null){

                Camera.Size size1 = this.chooseBestSize(params.getSupportedPreviewSizes(), targetWidth, targetHeight);
                if(size1 != null){
                    params.setPreviewSize(size1.width, size1.height);
                    previewSize = size1;
                }

                params.setPictureFormat(ImageFormat.JPEG);

                if(previewSize != null){
                    size1 = this.chooseBestSize(params.getSupportedPictureSizes(), previewSize.width, previewSize.height);
                    if(size1 != null){
                        params.setPictureSize(size1.width, size1.height);
                    }
                }
                params.setJpegQuality(100);

                // Parameters are committed before applyFlashMode, which reads them back and
                // commits its own change on top.
                camera.setParameters(params);
            }

            this.applyFlashMode();

            // Preview fields change only when a size was chosen; otherwise the previous dimensions
            // and buffer stay.
            if(previewSize != null &&  previewSize.width > 0 && previewSize.height > 0){
                hasChanged = (previewWidth != previewSize.width || previewHeight != previewSize.height);
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;

                // 1.5 bytes per pixel, the size of a frame in the default NV21 preview format,
                // plus one: 1280x720 gives 921600*3/2+1 = 1382401 bytes.
                frameSize = previewWidth * previewHeight * 3 / 2 + 1;
                // The array is reallocated only on a size change or when no buffer exists; an
                // unchanged size keeps the existing array.
                if(hasChanged || previewBuffer == null){
                    previewBuffer = new byte[frameSize];
                }
            }

            // Set the display early
            if(previewDisplay != null) try{camera.setPreviewDisplay(previewDisplay);}catch (Exception e){e.printStackTrace();}

        }
    }

    /**
     * Stores the surface and target size. If a camera is open, it also configures the camera and
     * registers the buffer and this object as the preview callback. With no open camera the values
     * are only stored, and they take effect at the next configurePreview.
     */
    public void attachPreview(SurfaceHolder previewDisplay, int rotation, int targetWidth, int targetHeight){
        this.previewDisplay = previewDisplay;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        if(camera != null){
            this.configurePreview();
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
        }
    }

    /**
     * Maps flashMode to a Camera.Parameters constant and sets it only when the camera lists that
     * mode as supported; a null supported list counts as unsupported.
     */
    public void applyFlashMode() {
        if(camera == null){
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        String mode = null;
        if (flashMode == 1) {
            mode = Camera.Parameters.FLASH_MODE_ON;
        } else if (flashMode == 2) {
            mode = Camera.Parameters.FLASH_MODE_OFF;
        } else if (flashMode == 3) {
            mode = Camera.Parameters.FLASH_MODE_AUTO;
        } else if (flashMode == 4) {
            mode = Camera.Parameters.FLASH_MODE_TORCH;
        }

        if (mode != null) {
            boolean success = false;
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported != null) {
                for (String m : supported) {
                    if(m.equals(mode)){
                        success = true;
                        break;
                    }
                }
            }
            if(success){
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    public void cancelAutoFocus(){
        if(camera != null){
            camera.cancelAutoFocus();
        }
    }

    /**
     * Opens the camera for the current selection, which the constructor sets to back.
     */
    public void openSelectedCamera(){
        if(this.isFrontFacing()){
            this.openFrontCamera();
        }else{
            this.openBackCamera();
        }
    }

    public void openBackCamera(){
        try {
            // Camera.open() without an index opens the first back-facing camera; an exception is
            // printed and leaves the camera field as it was.
            camera = Camera.open();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void openFrontCamera(){
        try {
            // Uses the front index found by the constructor; an exception is printed and leaves
            // the camera field as it was.
            camera = Camera.open(frontFacingId);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers the buffer and callback again before starting, so frames flow even if
     * attachPreview ran before the camera was open; with no camera, the NullPointerException is
     * caught and printed.
     */
    public void startPreview(){
        try {
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancels focus and stops the preview before detaching the frame callback and releasing the
     * camera, which is then dropped so the null-checked calls skip it.
     */
    public void releaseCamera(){
        try {
            if(camera != null){
                this.cancelAutoFocus();
                camera.stopPreview();
                // Dropping the buffer makes configurePreview allocate a new one for the next
                // opened camera.
                previewBuffer = null;
                camera.setPreviewCallbackWithBuffer(null);

                camera.release();
                camera = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The JPEG arrives in onPictureTaken; the preview stops until resumePreview.
     */
    public void takePicture(){
        if(camera != null){
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            camera.takePicture(null, null, this);
        }
    }

    /**
     * Restarts the preview after a capture; unlike startPreview, it registers no buffer or
     * callback.
     */
    public void resumePreview(){
        if(camera != null){
            this.camera.startPreview();
        }
    }


    /**
     * Passes the frame with the current preview size, then returns the same array to the camera's
     * queue; without that re-queue the single buffer would be used up and no further frames would
     * arrive. The listener must finish with the data, or copy it, before returning, since the
     * camera refills the array.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(frameListener != null){
            frameListener.onFrameData(data, previewWidth, previewHeight);
        }
        camera.addCallbackBuffer(data);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Hands the JPEG bytes to the listener; the preview is not restarted here.
        if(frameListener != null){
            frameListener.onPictureData(data);
        }
    }

    /**
     * Called when the camera has finished auto-focusing.
     */
    @Override
    public void onAutoFocus(final boolean success, final Camera camera){
        if(success){
            camera.setOneShotPreviewCallback(null);
        }
    }
}
