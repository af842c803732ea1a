package com.braberel.sh2.common.social;

import android.content.Context;
import android.text.TextUtils;

import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.weibo.sdk.android.TokenInfo;
import com.weibo.sdk.android.api.StatusUploader;
import com.weibo.sdk.android.image.ImageCompressor;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.storage.TokenStore;

import java.io.File;
import java.io.IOException;

/**
 * Posts a status with a picture to Sina Weibo using the token saved in TokenStore.
 */
public class WeiboShareHelper {
    private static WeiboShareHelper instance = null;
    private final Context context;

    private WeiboShareHelper(Context context) {
        this.context = context;
    }

    public static WeiboShareHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity.
            instance = new WeiboShareHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * With no saved token, or an expired one, the listener's error path runs at once and nothing
     * is sent. lat and lon may be null.
     */
    public void shareStatus(String text, String picPath, String lat, String lon, RequestListener listener) {
        TokenInfo token = TokenStore.load(context);
        // expiresTime is in milliseconds; the default of 0 counts as expired, so a token never
        // saved is rejected.
        if (TextUtils.isEmpty(token.getAccessToken()) || token.getExpiresTime() <= System.currentTimeMillis()) {
            listener.onError(new IllegalStateException("No valid Sina Weibo token"));
            return;
        }
        // ImageCompressor rewrites the file it is given, so a copy is compressed and sent.
        String copy = ImageUtils.copyFile(context, picPath,
                new File(context.getCacheDir(), "weibo_upload.jpg").getPath());
        if (copy == null) {
            listener.onError(new IOException("Cannot copy " + picPath));
            return;
        }
        // The same cache file is reused, so each share overwrites the previous copy before
        // compressing it.
        ImageCompressor.compress(copy);
        new StatusUploader(token).upload(text, copy, lat, lon, listener);
    }
}
