package com.weibo.sdk.android.api;

import android.text.TextUtils;

import com.weibo.sdk.android.RequestParams;
import com.weibo.sdk.android.TokenInfo;
import com.weibo.sdk.android.net.RequestListener;

public class StatusUploader extends BaseApi {

    public StatusUploader(TokenInfo tokenInfo) {
        super(tokenInfo);
    }

    public void upload(String text, String pic, String lat, String lon, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("status", text);
        params.put("pic", pic);
        // Location is optional: empty or null coordinates are left out of the request rather than
        // sent as blank fields.
        if (!TextUtils.isEmpty(lon))
            params.put("long", lon);
        if (!TextUtils.isEmpty(lat))
            params.put("lat", lat);
        // The API host is a setting (weibo.api.address) so runs and tests can point it at a local server.
        String url = System.getProperty("weibo.api.address", "https://api.weibo.com") + "/2/statuses/upload.json";
        request(url, params, "POST", listener);
    }

}
