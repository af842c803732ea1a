/*
 * Keeps the access token and its expiry time in the shared preferences file com_weibo_sdk_android;
 * commit writes each change before save or clear returns.
 */
package com.weibo.sdk.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.TokenInfo;

public class TokenStore {

    //存储token、过期时间
    public static void save(Context context, TokenInfo tokenInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND).edit();
        editor.putString("token", tokenInfo.getAccessToken());
        editor.putLong("expiresTime", tokenInfo.getExpiresTime());
        editor.commit();
    }

    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * When nothing is saved, or after clear, the returned TokenInfo holds an empty token and an
     * expiry time of 0 rather than null.
     */
    public static TokenInfo load(Context context) {
        TokenInfo tokenInfo = new TokenInfo();
        SharedPreferences preferences = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        tokenInfo.setAccessToken(preferences.getString("token", ""));
        tokenInfo.setExpiresTime(preferences.getLong("expiresTime", 0));
        return tokenInfo;
    }

}
