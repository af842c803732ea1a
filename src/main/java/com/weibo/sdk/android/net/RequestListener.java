package com.weibo.sdk.android.net;

/**
 * Result of an API request; called on the request's worker thread.
 */
public interface RequestListener {
    void onComplete(String response);

    /**
     * WeiboShareHelper also calls this directly on its caller's thread when nothing is sent.
     */
    void onError(Exception e);
}
