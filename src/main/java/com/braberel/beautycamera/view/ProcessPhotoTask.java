/*
 * Runs a capture against CameraPreviewView state. It reads destroyed, filterType, drawFilter and
 * the two flip matrices, and drives cameraController, cameraManager, effectPanel and
 * captureListener. Memory pressure is handled twice with a 1280x720 budget: once with a subsampled
 * decode, once with a scaled-down rotated target. The bitmap fields track which stage bitmaps are
 * still alive, so any exit can free them. view.destroyed is rechecked after each expensive stage
 * so that work stops once the view is gone.
 */
package com.braberel.beautycamera.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.braberel.beautycamera.EditPhotoActivity;
import com.braberel.sh2.beautycamera.media.ImageUtils;

import org.SoldaRix.SoldaRix;

/**
 * Decodes captured JPEG bytes, rotates and mirrors them, applies the beauty filter, saves the
 * result and opens the editor; every exit path reports through captureListener.onResult(0) and
 * resumes the preview.
 */
class ProcessPhotoTask implements Runnable {

    /**
     * Encoded image bytes; read by a full decode and, on failure, a bounds pass plus a subsampled
     * decode.
     */
    private final byte[] data;
    /**
     * Live only between allocation and the draw; afterwards the same bitmap is held by
     * sourceBitmap.
     */
    private Bitmap rotatedBitmap;
    private Bitmap resultBitmap;

    private Bitmap sourceBitmap;

    final CameraPreviewView view;

    ProcessPhotoTask(CameraPreviewView view, byte[] data) {
        this.view = view;
        this.data = data;
        sourceBitmap = null;
        rotatedBitmap = null;
        resultBitmap = null;
    }

    /**
     * Recycles each stage bitmap still held and not yet recycled, then sends onResult(0). The code
     * is 0 on every path, so it does not separate success from failure. A field stays set if its
     * bitmap was already recycled.
     */
    private void releaseBitmaps() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (view.captureListener != null) {
            view.captureListener.onResult(0);
        }
    }

    /**
     * Early-exit cleanup: hides the capture spinner shown at the start of run.
     */
    private void cleanupAndNotify() {
        view.effectPanel.hideProgress();
        view.cameraController.resumePreview();
    }

    /**
     * For paths where the spinner is already hidden.
     */
    private void notifyDone() {
        view.cameraController.resumePreview();
    }

    @Override
    public void run() {
        if (view.captureListener != null) {
            view.captureListener.onStart();
        }
        // The spinner stays up for the whole capture; cancelling it ends the capture.
        view.effectPanel.showProgress();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decode failure, an OutOfMemoryError or an exception all leave sourceBitmap null and
            // lead to the retry.
            sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sourceBitmap == null) {
            // Retry with a subsampled decode that fits into 1280x720
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass only reads the image size into outWidth and outHeight.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                RectF containerRect = new RectF(0, 0, 1280.0F, 720.0F);
                RectF sourceRect = new RectF(0, 0, options.outWidth, options.outHeight);
                RectF rect = new RectF();
                ImageUtils.fitRect(sourceRect, containerRect, rect);
                int outWidth = (int) rect.width();
                int outHeight = (int) rect.height();
                // Original size divided by fitted size on each axis; the larger ratio, truncated,
                // is the sample size. If fitRect gives 960x720 for 4000x3000, the ratios are about
                // 4.17 and the sample size is 4. BitmapFactory rounds non-power-of-two sample
                // sizes down to a power of two.
                float wrate = options.outWidth * 1f / outWidth;
                float hrate = options.outHeight * 1f / outHeight;
                float scale = Math.max(wrate, hrate);
                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) scale;
                sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError e) {
                sourceBitmap = null;
                e.printStackTrace();
            } catch (Exception e) {
                sourceBitmap = null;
                e.printStackTrace();
            }
        }
        // Stop if both decodes failed or the view was destroyed while decoding.
        if (sourceBitmap == null || view.destroyed) {
            releaseBitmaps();
            cleanupAndNotify();
            return;
        }
        // The target has the source's width and height swapped, matching a quarter-turn: 4000x3000
        // becomes 3000x4000.
        int outWidth = sourceBitmap.getHeight();
        int outHeight = sourceBitmap.getWidth();


        try {
            rotatedBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        float wrate = 1;
        float hrate = 1;
        // The full-size target could not be allocated, so a smaller one is tried. The source size
        // is fitted into 1280x720 and swapped, and the scale factors shrink the source to match.
        // If fitRect gives 960x720 for 4000x3000, the target is 720x960 and wrate and hrate are
        // both 0.24.
        if (rotatedBitmap == null) {
            RectF containerRect = new RectF(0, 0, 1280.0F, 720.0F);
            RectF sourceRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            RectF rect = new RectF();
            ImageUtils.fitRect(sourceRect, containerRect, rect);
            outWidth = (int) rect.height();
            outHeight = (int) rect.width();
            wrate = outHeight * 1f / sourceBitmap.getWidth();
            hrate = outWidth * 1f / sourceBitmap.getHeight();
            try {
                rotatedBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (rotatedBitmap == null || view.destroyed) {
            releaseBitmaps();
            cleanupAndNotify();
            return;
        }

        // Source centre to origin, then scale, rotate by getRotation degrees, and move to the
        // target centre. Each post call appends to the previous ones, so reordering them changes
        // the result.
        Matrix affine = new Matrix();
        affine.reset();
        affine.postTranslate(-sourceBitmap.getWidth() / 2f, -sourceBitmap.getHeight() / 2f);
        affine.postScale(wrate, hrate);
        affine.postRotate(view.cameraController.getRotation());
        affine.postTranslate(outWidth / 2f, outHeight / 2f);
        // Front camera only: the flip is applied around the target centre. Rotation 270 takes
        // flipHorizontalMatrix and 90 takes flipVerticalMatrix; other rotations are drawn
        // unmirrored.
        if (view.cameraController.isFrontFacing()) {
            if (view.cameraController.getRotation() == 270) {
                affine.postTranslate(-outWidth / 2f, -outHeight / 2f);
                affine.postConcat(view.flipHorizontalMatrix);
                affine.postTranslate(outWidth / 2f, outHeight / 2f);
            } else if (view.cameraController.getRotation() == 90) {
                affine.postTranslate(-outWidth / 2f, -outHeight / 2f);
                affine.postConcat(view.flipVerticalMatrix);
                affine.postTranslate(outWidth / 2f, outHeight / 2f);
            }
        }
        Canvas canvas = new Canvas(rotatedBitmap);
        canvas.setDrawFilter(view.drawFilter);
        canvas.drawBitmap(sourceBitmap, affine, null);

        // The decoded bitmap is freed and the upright one takes its place. Clearing rotatedBitmap
        // leaves a single owner for it.
        sourceBitmap.recycle();
        sourceBitmap = rotatedBitmap;
        rotatedBitmap = null;

        if (view.destroyed) {
            releaseBitmaps();
            cleanupAndNotify();
            return;
        }

        try {
            // Matches the upright bitmap's size and config; null if allocation fails.
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将带有美颜效果的bitmap保存到resultBitmap
        boolean filtered = false;
        try {

            // If resultBitmap could not be allocated, this throws and is caught; a failed filter
            // ends the capture below without saving.
            SoldaRix.startImgFilter(sourceBitmap, resultBitmap, resultBitmap.getWidth(), resultBitmap.getHeight());
            SoldaRix.imgFilter(sourceBitmap, resultBitmap, view.filterType, view.getContext().getAssets());
            SoldaRix.endImgFilter();
            // True only when start, apply and end all returned normally.
            filtered = true;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The filter input is freed on both outcomes, leaving resultBitmap as the only bitmap.
        sourceBitmap.recycle();
        sourceBitmap = null;

        if (!filtered || view.destroyed) {
            releaseBitmaps();
            cleanupAndNotify();
            return;
        }

        // Without a cache path nothing is saved and the capture ends here.
        String path = view.cameraManager.getEffectCachePath();
        if (path == null) {
            releaseBitmaps();
            cleanupAndNotify();
        } else {
            String resPath = null;
            try {
                resPath = ImageUtils.saveBitmap(view.getContext(), resultBitmap, path);
                // The older cached captures are cleared even when saveBitmap returns null, because
                // only an exception clears resPath.
                view.cameraManager.clearEffectCacheExcept(path);
            } catch (Exception e) {
                e.printStackTrace();
                resPath = null;
            }
            resultBitmap.recycle();
            resultBitmap = null;
            // Hidden here because neither branch below calls cleanupAndNotify.
            view.effectPanel.hideProgress();
            // Destroyed during the save: clean up without opening the editor.
            if (view.destroyed) {
                releaseBitmaps();
                notifyDone();
            } else {
                releaseBitmaps();
                // On success the editor opens with request code 2 and this branch does not resume
                // the preview. The cast requires the view's context to be an Activity.
                if (resPath != null) {
                    // 跳转到EditPhoto页面
                    Intent intent = new Intent(view.getContext(), EditPhotoActivity.class);
                    intent.putExtra("key_photo_path", resPath);
                    // 标记是从相机跳转进来的
                    intent.putExtra("key_photo_where_from", "photo_from_effect_camera");
                    ((Activity) view.getContext()).startActivityForResult(intent, 2);
                } else {
                    // Saving failed, so the camera stays and its preview resumes.
                    view.cameraController.resumePreview();
                }
            }
        }
    }
}
