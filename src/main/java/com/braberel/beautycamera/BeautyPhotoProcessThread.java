package com.braberel.beautycamera;

import org.SoldaRix.SoldaRix;

/**
 * Applies the four slider adjustments from the activity to srcBitmap, writing the result into
 * dstBitmap. The activity's effect view is shown before the work and hidden after it.
 */
class BeautyPhotoProcessThread extends Thread {

    private boolean aborted = false;

    /**
     * controls whether releaseEffectResources() should be called once the execution has completed
     * true: finishes and releases activity's resources
     * false: simply finishes
     */
    private boolean finishCallback = false;

    /**
     * False while run() is executing and true otherwise, including before start.
     */
    private boolean idle = true;

    /**
     * The filter thread started before this one; run() stops it and waits for it first, so only
     * one thread works on the bitmaps at a time.
     */
    BeautyPhotoProcessThread previous = null;

    final BeautyPhotoActivity activity;

    public BeautyPhotoProcessThread(BeautyPhotoActivity activity) {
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
        // Set before any step, so isIdle() reads false for the whole body, including the abort
        // path.
        this.idle = false;
        if (previous != null) {
            previous.aborted = true;
            try {
                previous.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            previous = null;
        }
        if (!this.aborted) {
            activity.effect.showProgress();
        }
        // Each slider percent is scaled and truncated toward zero, so 0.456 becomes 45. The levels
        // are read even when aborted, but they are only used if processing goes ahead.
        int brightLevel = (int) (activity.brightnessAdjust.getPercent() * 100);
        int contrastLevel = (int) (activity.contrastAdjust.getPercent() * 100);
        int saturateLevel = (int) (activity.hueAdjust.getPercent() * 100);
        int smoothLevel = (int) (activity.smoothAdjust.getPercent() * 100);
        if (!this.aborted) {
            try {
                SoldaRix.beauty(activity.srcBitmap, activity.dstBitmap, smoothLevel, brightLevel, contrastLevel, saturateLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!this.aborted) {
            activity.effect.hideProgress();
        }
        // cancel() sets finishCallback, so the activity's resources are released on this thread
        // after the work has been skipped.
        if (this.finishCallback) {
            activity.releaseEffectResources();
        }
        this.idle = true;
    }
}
