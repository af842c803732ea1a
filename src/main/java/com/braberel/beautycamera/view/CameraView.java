/*
 * Renders the camera preview by running every frame's bytes through SoldaRix.cameraFilter into an
 * ARGB bitmap, then drawing that bitmap through a rotate, mirror and fit matrix. The surface
 * lifecycle runs the camera. Creation hooks frames and opens it. A size change attaches the
 * holder, rebuilds the bitmap and matrix and starts the preview. Destruction unhooks frames, ends
 * the filter, frees the bitmap and releases the camera. setCameraController has to be called
 * before the surface exists. Pictures go to a CameraPhotoTask on a new thread unless destroyed is
 * set.
 */
package com.braberel.beautycamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.braberel.sh2.beautycamera.media.ActionListener;
import com.braberel.sh2.beautycamera.media.CameraController;
import com.braberel.sh2.beautycamera.media.CameraManager;
import com.braberel.sh2.beautycamera.media.EffectPanel;
import com.braberel.sh2.beautycamera.media.FrameListener;
import com.braberel.sh2.beautycamera.media.ImageUtils;

import org.SoldaRix.SoldaRix;

/**
 * Same preview pipeline as CameraPreviewView, but captures report to a CaptureCallback.
 */
public class CameraView extends SurfaceView implements
        SurfaceHolder.Callback, FrameListener, ActionListener {
    private SurfaceHolder holder;

    private Bitmap bitmap;
    private Matrix transformMatrix;

    private Paint paint;
    /**
     * Mirror matrices that negate x (horizontal) or y (vertical) about the origin.
     */
    Matrix flipHorizontalMatrix;
    Matrix flipVerticalMatrix;
    DrawFilter drawFilter;
    CameraController cameraController = null;
    EffectPanel effectPanel = null;
    /**
     * Filter selector sent with each frame to SoldaRix.cameraFilter; setFilterType takes effect
     * from the next frame.
     */
    int filterType = 0;
    /**
     * True after surface destruction or onCancelled; while true, incoming picture data is ignored.
     */
    boolean destroyed = false;
    CameraManager cameraManager = null;
    CaptureCallback captureListener = null;

    public CameraView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        holder = getHolder();
        holder.addCallback(this);
        this.effectPanel = new EffectPanel(this);
        this.effectPanel.setCallback(this);
        setKeepScreenOn(true);
        filterType = 0;
        this.cameraManager = CameraManager.getInstance(context);
        createFlipHorizontal();
        createFlipVertical();
    }

    public void createFlipHorizontal() {
        this.flipHorizontalMatrix = new Matrix();
        // Negating x mirrors about the origin, so the image must be centered there first for the
        // flip to stay in place.
        float[] flipMatrixValues = new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1};
        flipHorizontalMatrix.setValues(flipMatrixValues);
    }

    public void createFlipVertical() {
        flipVerticalMatrix = new Matrix();
        float[] flipMatrixValues = new float[]{1, 0, 0, 0, -1, 0, 0, 0, 1};
        flipVerticalMatrix.setValues(flipMatrixValues);
    }

    public void setCameraController(CameraController controller) {
        this.cameraController = controller;
    }

    /**
     * Reads the preview size and rotation from the controller and this view's size, so it belongs
     * after attachPreview.
     */
    public void updateBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The old bitmap is freed before one of the current preview size replaces it.
            bitmap.recycle();
            bitmap = null;
        }
        SoldaRix.startCameraFilter(cameraController.getPreviewWidth(), cameraController.getPreviewHeight());
        bitmap = Bitmap.createBitmap(cameraController.getPreviewWidth(),
                cameraController.getPreviewHeight(), Bitmap.Config.ARGB_8888);

        Matrix matrix = new Matrix();
        matrix.reset();

        // Rotation about the image center: center to the origin, rotate, then shift by half the
        // swapped sides. For 640x480 at 90 degrees: (-320,-240), rotate, then (240,320).
        matrix.postTranslate(-cameraController.getPreviewWidth() / 2.0f,
                -cameraController.getPreviewHeight() / 2.0f);
        matrix.postRotate(cameraController.getRotation());
        matrix.postTranslate(this.cameraController.getPreviewHeight() / 2.0f,
                this.cameraController.getPreviewWidth() / 2.0f);

        // mirror the front camera image
        if (cameraController.isFrontFacing()
                && cameraController.getRotation() == 270f) {
            // The flip is applied about the rotated frame's center using the same move, flip and
            // move-back pattern.
            matrix.postTranslate(-cameraController.getPreviewHeight() / 2.0f,
                    -cameraController.getPreviewWidth() / 2.0f);
            matrix.postConcat(flipHorizontalMatrix);
            matrix.postTranslate(cameraController.getPreviewHeight() / 2.0f,
                    cameraController.getPreviewWidth() / 2.0f);
        }

        // Fits the rotated frame, preview height wide and preview width tall, into this view's
        // current bounds.
        ImageUtils.fitMatrix(matrix, true, cameraController.getPreviewHeight(),
                cameraController.getPreviewWidth(), this.getWidth(), this.getHeight());
        transformMatrix = matrix;
    }

    public void setCaptureListener(CaptureCallback callback) {
        this.captureListener = callback;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Attach first so updateBitmap sees the preview size, and build the bitmap before
        // startPreview begins sending frames.
        this.cameraController.attachPreview(holder, format, height, width);
        updateBitmap();
        this.cameraController.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the listener hookup checks for null; the camera is opened below regardless.
        if (this.cameraController != null) {
            this.cameraController.setFrameListener(this);
        }
        this.paint = new Paint();
        // Anti-aliasing and bitmap filtering are forced on for every draw of the scaled frame.
        this.drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.cameraController.openSelectedCamera();
        destroyed = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.cameraController != null) {
            this.cameraController.setFrameListener(null);
        }

        // Frames are unhooked above before the bitmap is recycled here.
        SoldaRix.endCameraFilter();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        cameraController.releaseCamera();
        destroyed = true;
    }

    @Override
    public void onFrameData(byte[] data, int width, int height) {
        SoldaRix.cameraFilter(bitmap, data,
                cameraController.getPreviewWidth(), cameraController.getPreviewHeight(), filterType);
        drawToSurface();
    }

    @Override
    public void onPictureData(byte[] data) {
        if (!destroyed) {
            // Each picture gets its own new thread for processing.
            new Thread(new CameraPhotoTask(this, data)).start();
        }
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * A null canvas means the surface is not ready and the frame is skipped. A locked canvas is
     * always posted via finally, and exceptions are only printed.
     */
    private void drawToSurface() {
        try {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.setDrawFilter(drawFilter);
                    canvas.drawBitmap(bitmap, this.transformMatrix, paint);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelled() {
        destroyed = true;
    }
}
