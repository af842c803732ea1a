/*
 * Base for API callers: the constructor keeps the access token of the given TokenInfo, or null
 * when none is given, and request puts it into the parameters as access_token before passing
 * everything to HttpClient.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.RequestParams;
import com.weibo.sdk.android.TokenInfo;
import com.weibo.sdk.android.net.HttpClient;
import com.weibo.sdk.android.net.RequestListener;

public abstract class BaseApi {
    private TokenInfo authToken;
    private String accessToken;

    public BaseApi(TokenInfo authToken) {
        this.authToken = authToken;
        if (this.authToken != null)
            accessToken = this.authToken.getAccessToken();
    }

    protected void request(String url, RequestParams params, String httpMethod,
                           RequestListener listener) {
        params.put("access_token", accessToken);
        HttpClient.execute(url, params, httpMethod, listener);
    }

}
