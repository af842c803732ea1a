/*
 * Turns the result of a Sina Weibo upload into a success or failure toast on SaveAndShareActivity.
 */
package com.braberel.beautycamera;

import com.weibo.sdk.android.net.RequestListener;

/**
 * Tells the user on the UI thread whether the Sina Weibo share went through.
 */
class WeiboShareListener implements RequestListener {

    final SaveAndShareActivity activity;

    WeiboShareListener(SaveAndShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String response) {
        showToast(R.string.weibo_share_succeeded);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        showToast(R.string.weibo_share_failed);
    }

    private void showToast(final int res) {
        // Request listeners are called on the request's worker thread, so the toast is posted to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showToast(res);
            }
        });
    }
}
