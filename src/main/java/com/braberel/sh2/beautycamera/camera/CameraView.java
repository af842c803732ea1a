/*
 * Shows the shared camera's preview in one child SurfaceView, sized to keep the preview's aspect
 * ratio inside this view. onMeasure picks a supported preview size, and onLayout centres the
 * surface for that size. The first layout after construction or after startPreview() then restarts
 * the preview with that size. The SurfaceHolder callbacks attach the surface when it is created.
 * They restart the preview after a change only when armed, and stop it on destruction unless that
 * is disabled. Every camera access goes through CameraManager.getInstance().getCamera(), which
 * opens the camera if needed.
 */
package com.braberel.sh2.beautycamera.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class CameraView extends ViewGroup implements SurfaceHolder.Callback {

    private static final String TAG = CameraView.class.getSimpleName();

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    /**
     * True until the first onLayout and set again by startPreview, so the next layout calls
     * restartPreview exactly once.
     */
    private boolean pendingPreviewStart = true;
    /**
     * When set, the next surface change restarts the preview once.
     */
    private boolean surfaceChangedEnabled = false;
    /**
     * When false, surfaceDestroyed leaves the preview running.
     */
    private boolean surfaceDestroyEnabled = true;

    private List<Camera.Size> supportedPreviewSizes;
    /**
     * Chosen in onMeasure; stays null if the camera reports no supported sizes.
     */
    private Camera.Size previewSize;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            surfaceView = new SurfaceView(context);
            addView(surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // This buffer type is required for camera preview on platforms before API 11 and is
            // ignored on later ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Refreshes the supported sizes and requests a new measure and layout, which is where
     * previewSize gets chosen.
     */
    public void setCamera() {
        if (null != CameraManager.getInstance().getCamera()) {
            supportedPreviewSizes = CameraManager.getInstance().getCamera().getParameters().getSupportedPreviewSizes();
            requestLayout();
        }
    }

    /**
     * Arms the one-shot restart, attaches the surface and applies the last chosen size; the
     * preview itself starts in onLayout through restartPreview.
     */
    public void startPreview() {
        pendingPreviewStart = true;
        setCamera();
        try {
            CameraManager.getInstance().getCamera().setPreviewDisplay(surfaceHolder);

        } catch (IOException e) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", e);

        }
        // previewSize is set in onMeasure; before the first measure it is left to the next layout.
        if (null != CameraManager.getInstance().getCamera() && null != previewSize) {
            Camera.Parameters parameters = CameraManager.getInstance().getCamera().getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            try {
                CameraManager.getInstance().getCamera().setParameters(parameters);
            } catch (Exception parameterException) {
                // a rejected preview size is ignored
            }
        }

    }

    /**
     * Takes whatever size the parent allows and passes it as (height, width), since preview sizes
     * are landscape while the display orientation is fixed at 90 degrees; a 1080x1920 view looks
     * for a size near 1920x1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (!isInEditMode()) {
            updatePreviewSize(h, w);
        }
    }

    /**
     * Preview width and height are swapped from the camera size for the portrait display. Example:
     * a 1080x1800 view with a 1280x720 preview gives 720 by 1280. Since 1080*1280 > 1800*720,
     * scaleWidth = 720*1800/1280 = 1012, and the child spans x 34 to 1046 at full height. Before a
     * size is chosen, the view's own dimensions are used, swapped.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            final int width = r - l;
            final int height = b - t;
            int previewWidth = height;
            int previewHeight = width;
            if (previewSize != null) {
                previewWidth = previewSize.height;
                previewHeight = previewSize.width;
            }
            if (width * previewHeight > height * previewWidth) {
                final int scaleWidth = previewWidth * height / previewHeight;
                child.layout((width - scaleWidth) / 2, 0,
                        (width + scaleWidth) / 2, height);
            } else {
                final int scaleHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaleHeight) / 2,
                        width, (height + scaleHeight) / 2);
            }
        }
        // Runs after the child is placed, so the preview starts on a laid-out surface.
        if (pendingPreviewStart) {
            pendingPreviewStart = false;
            restartPreview();
        }
    }

    /**
     * Attaches the new surface to the camera, opening it if needed, then asks for a layout; a
     * setPreviewDisplay failure is only logged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!isInEditMode()) {
            try {
                CameraManager.getInstance().getCamera().setPreviewDisplay(holder);
            } catch (IOException e1) {
                Log.e(TAG, e1.getClass().getName()
                        + ": caused by setPreviewDisplay at Preview#surfaceCreated()", e1);
            }
        }
        requestLayout();
    }

    /**
     * Ordinary surface changes are ignored; only an armed change restarts the preview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceChangedEnabled) {
            surfaceChangedEnabled = false;
            restartPreview();
        }
    }

    public void setSurfaceChangedEnable(boolean enable) {
        surfaceChangedEnabled = enable;
    }

    /**
     * Sets the chosen size, if any, then starts the preview; requestLayout only schedules a pass,
     * so the surface is laid out again after this returns.
     */
    public void restartPreview() {
        Camera camera = CameraManager.getInstance().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        requestLayout();
        camera.setParameters(parameters);
        camera.startPreview();
    }

    /**
     * Stops frames going to the departing surface; the camera itself stays open.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceDestroyEnabled) {
            CameraManager.getInstance().getCamera().stopPreview();
        }
    }

    public void setSurfaceDestoryEnable(boolean enable) {
        surfaceDestroyEnabled = enable;
    }

    private void updatePreviewSize(int maxWidth, int maxHeight) {
        previewSize = findOptimalPreviewSize(maxWidth, maxHeight);
    }

    /**
     * Keeps sizes whose width/height ratio is within 0.1 of the target and picks the one whose
     * height is nearest maxHeight; if none match the ratio, the nearest height wins. Example:
     * target 1920/1080 ≈ 1.78 with 640x480, 1280x720 and 1920x1080; 640x480 (1.33) is skipped, and
     * 1920x1080 wins with a difference of 0. The strict < keeps the earlier size on a tie, and the
     * result is null when no list is reported.
     */
    private Camera.Size findOptimalPreviewSize(int maxWidth, int maxHeight) {
        int targetHeight = maxHeight;
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) maxWidth / maxHeight;
        // Queried again on each measure; getCamera() opens the camera if it is closed.
        supportedPreviewSizes = CameraManager.getInstance().getCamera().getParameters().getSupportedPreviewSizes();
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        if (null != supportedPreviewSizes) {
            for (Camera.Size size : supportedPreviewSizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                    continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            // Cannot find the one match the aspect ratio, ignore the
            // requirement
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : supportedPreviewSizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
        }
        return optimalSize;
    }

}
