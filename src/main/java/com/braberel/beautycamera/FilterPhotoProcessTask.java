/*
 * Reapplies the filter chosen by effectIndex from srcBitmap into the existing dstBitmap while the
 * progress view shows. It then sends message 0 so the handler redraws; a failing filter call is
 * only logged, and the redraw still happens.
 */
package com.braberel.beautycamera;

import org.SoldaRix.SoldaRix;

class FilterPhotoProcessTask implements Runnable {
    final FilterPhotoActivity activity;

    FilterPhotoProcessTask(FilterPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.effectPanel.showProgress();
        try {
            SoldaRix.imgFilter(activity.srcBitmap, activity.dstBitmap, activity.effectIndex, activity.getAssets());
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.effectPanel.hideProgress();

        activity.handler.sendEmptyMessage(0);
    }
}
