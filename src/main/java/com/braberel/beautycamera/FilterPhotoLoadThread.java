/*
 * Loads the photo at the activity's photoPath on a background thread and stores it as srcBitmap.
 * It then builds an ARGB_8888 output bitmap sized by SoldaRix.fitSize and runs startImgFilter
 * followed by imgFilter with effectIndex before handing it over as dstBitmap. Message 0 follows
 * both the source and the finished output. cancel() raises flags checked between steps; the run
 * then skips to endRun(), which calls releaseResources() only after cancel() and recycles an
 * output bitmap still held here.
 */
package com.braberel.beautycamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.braberel.sh2.beautycamera.media.ImageUtils;

import org.SoldaRix.SoldaRix;
import org.SoldaRix.Size;

class FilterPhotoLoadThread extends Thread {

    /**
     * Held only until it is handed to the activity; if still non-null at endRun(), it was never
     * handed over and is recycled there.
     */
    private Bitmap dstBitmap = null;

    /**
     * A step already under way, such as decodeBitmap or a filter call, isn't stopped; the flag is
     * read before the next step.
     */
    private boolean aborted = false;

    /**
     * controls whether releaseResources() should be called once the execution has completed
     * true: finishes and releases activity's resources
     * false: simply finishes
     */
    private boolean finishCallback = false;

    /**
     * False while run() executes and true otherwise.
     */
    private boolean idle = true;

    final FilterPhotoActivity activity;

    public FilterPhotoLoadThread(FilterPhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancels the work: the remaining steps are skipped and the activity's resources are released at the end.
     */
    public void cancel() {
        this.finishCallback = true;
        this.aborted = true;
    }

    public boolean isIdle() {
        return this.idle;
    }

    @Override
    public void run() {
        super.run();
        // Called first so that every return path below, including the empty-path one, goes from
        // idle false back to true.
        this.beginRun();
        if ((activity.photoPath == null) || (activity.photoPath.equals(""))) {
            this.endRun();
            return;
        }
        if (!this.aborted) {
            activity.effectPanel.showProgress();
        }
        Bitmap rzBmp = null;
        if (!this.aborted) {
            rzBmp = ImageUtils.decodeBitmap(activity.photoPath);
            // Read together with the decode and before message 0, so the handler gets the matching
            // angle.
            activity.imageInitAngle = ImageUtils.readExifRotation(activity.photoPath);
        }
        if ((rzBmp == null) || (this.aborted)) {
            // A photo that can't be decoded hides the progress shown above.
            if (!this.aborted) {
                activity.effectPanel.hideProgress();
            }
            this.endRun();
            return;
        }
        activity.srcBitmap = rzBmp;
        // Lets the handler show the unfiltered source while the filter steps below run.
        activity.handler.sendEmptyMessage(0);
        Size srcImg = new Size(activity.srcBitmap.getWidth(), activity.srcBitmap.getHeight());
        // Both sizes begin as the source size; dstImg is read after fitSize, so the output takes
        // whatever dimensions fitSize leaves in it.
        Size dstImg = new Size(activity.srcBitmap.getWidth(), activity.srcBitmap.getHeight());
        SoldaRix.fitSize(srcImg, dstImg);
        this.dstBitmap = Bitmap.createBitmap(dstImg.width, dstImg.height, Bitmap.Config.ARGB_8888);
        if ((this.dstBitmap == null) || (this.aborted)) {
            this.endRun();
            return;
        }
        Log.w("FilterPhotoActivity", "dstBmp is created");
        Canvas dstCanvas = new Canvas(this.dstBitmap);
        // Sets every pixel to transparent before the filter steps write into the bitmap.
        dstCanvas.drawARGB(0, 0, 0, 0);
        if (!this.aborted) {
            try {
                // Passes the output bitmap's own width and height, which equal the fitted dstImg
                // size. Its exceptions are only logged, so imgFilter still runs.
                SoldaRix.startImgFilter(activity.srcBitmap, this.dstBitmap, this.dstBitmap.getWidth(), this.dstBitmap.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!this.aborted) {
            try {
                // Applies the filter chosen by effectIndex. A failure is logged and the output is
                // still handed over.
                SoldaRix.imgFilter(activity.srcBitmap, this.dstBitmap, activity.effectIndex, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!this.aborted) {
            // Handing over moves ownership: clearing the field keeps endRun() from recycling the
            // bitmap the activity now shows. On abort the field stays set and endRun() recycles
            // it.
            activity.dstBitmap = this.dstBitmap;
            this.dstBitmap = null;
            activity.handler.sendEmptyMessage(0);
        }
        // 没取消
        if (!this.aborted) {
            activity.effectPanel.hideProgress();
        }
        this.endRun();
    }

    private void beginRun() {
        this.idle = false;
    }

    private void endRun() {
        // Only cancel() sets this, so resources are released only for cancelled runs, whichever
        // return path got here.
        if (this.finishCallback) {
            activity.releaseResources();
        }
        // The isRecycled test avoids recycling the same bitmap twice.
        if ((this.dstBitmap != null) && (!this.dstBitmap.isRecycled())) {
            Log.w("FilterPhotoActivity", "dstBmp is released");
            this.dstBitmap.recycle();
            this.dstBitmap = null;
        }
        // idle turns true last, after resources and the bitmap have been released.
        this.idle = true;
    }
}
