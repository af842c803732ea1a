/*
 * Loads the photo at the activity's photoPath on a background thread and stores it as srcBitmap.
 * It then allocates an ARGB_8888 output bitmap sized by SoldaRix.fitSize, fills it with
 * SoldaRix.startBeauty and hands it to the activity as dstBitmap. Handler message 0 is sent after
 * the source is stored and again after the output is stored. cancel() raises flags that later
 * steps check, so a cancelled run skips ahead to endRun(), which releases the effect resources and
 * recycles any output bitmap not yet handed over.
 */
package com.braberel.beautycamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.braberel.sh2.beautycamera.media.ImageUtils;

import org.SoldaRix.SoldaRix;
import org.SoldaRix.Size;

class BeautyPhotoLoadThread extends Thread {

    /**
     * Output bitmap while this thread still owns it; set to null once it is handed to the
     * activity, so endRun() leaves it alone.
     */
    private Bitmap dstBitmap = null;

    /**
     * Read between steps rather than interrupting them, so a call already under way, such as
     * decodeBitmap or startBeauty, runs to its end.
     */
    private boolean aborted = false;

    /**
     * Controls whether releaseEffectResources() should be called once the execution has completed.
     * true: finishes and releases activity's resources
     * false: simply finishes
     */
    private boolean finishCallback = false;

    /**
     * Read by isIdle(); false from beginRun() until endRun() finishes, and true before the thread
     * starts.
     */
    private boolean idle = true;

    final BeautyPhotoActivity activity;

    public BeautyPhotoLoadThread(BeautyPhotoActivity activity) {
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

    public void run() {
        super.run();
        // Comes before the path check, so every return path below, including the empty-path one,
        // passes through endRun().
        beginRun();
        if ((activity.photoPath == null) || (activity.photoPath.equals(""))) {
            endRun();
            return;
        }
        // 没取消
        if (!this.aborted) {
            activity.effect.showProgress();
        }
        Bitmap rzBmp = null;
        if (!this.aborted) {
            rzBmp = ImageUtils.decodeBitmap(activity.photoPath);
            // Stored before message 0 is sent below, so the activity has the matching angle when
            // it handles that message.
            activity.imageInitAngle = ImageUtils.readExifRotation(activity.photoPath);
        }
        if ((rzBmp == null) || (this.aborted)) {
            // A photo that can't be decoded hides the progress shown above.
            if (!this.aborted) {
                activity.effect.hideProgress();
            }
            endRun();
            return;
        }
        activity.srcBitmap = rzBmp;
        // Lets the activity show the decoded source while the effect below is still running.
        activity.handler.sendEmptyMessage(0);
        Size srcImg = new Size(activity.srcBitmap.getWidth(), activity.srcBitmap.getHeight());
        // Both sizes start as the source size; dstImg is read after fitSize, so the output bitmap
        // takes whatever width and height fitSize leaves in it.
        Size dstImg = new Size(activity.srcBitmap.getWidth(), activity.srcBitmap.getHeight());
        SoldaRix.fitSize(srcImg, dstImg);
        this.dstBitmap = Bitmap.createBitmap(dstImg.width, dstImg.height, Bitmap.Config.ARGB_8888);
        if ((this.dstBitmap == null) || (this.aborted)) {
            endRun();
            return;
        }
        Log.w("BeautyPhotoActivity", "dstBmp is created");
        Canvas dstCanvas = new Canvas(this.dstBitmap);
        dstCanvas.drawARGB(0, 0, 0, 0);
        if (!this.aborted) {
            try {
                // The region is the whole output, from (0,0) to the fitted width and height.
                // Exceptions are only logged, so a failed effect still hands over the bitmap.
                SoldaRix.startBeauty(activity.srcBitmap, this.dstBitmap, 0, 0, dstImg.width, dstImg.height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!this.aborted) {
            // Ownership moves to the activity; clearing the field keeps endRun() from recycling
            // the bitmap the activity now holds. On abort the field stays set and endRun()
            // recycles it.
            activity.dstBitmap = this.dstBitmap;
            this.dstBitmap = null;
            activity.handler.sendEmptyMessage(0);
        }
        // 没取消
        if (!this.aborted) {
            activity.effect.hideProgress();
        }
        endRun();
    }

    private void beginRun() {
        this.idle = false;
    }

    private void endRun() {
        // Only cancel() sets this, so resources are released only for cancelled runs, whichever
        // return path got here.
        if (this.finishCallback) {
            activity.releaseEffectResources();
        }
        // The isRecycled test keeps recycle() from running twice on one bitmap.
        if ((this.dstBitmap != null) && (!this.dstBitmap.isRecycled())) {
            Log.w("BeautyPhotoActivity", "dstBmp is released");
            this.dstBitmap.recycle();
            this.dstBitmap = null;
        }
        this.idle = true;
    }
}
