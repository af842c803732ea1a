package com.weibo.sdk.android;

/**
 * An access token and the time it expires, in milliseconds since the epoch.
 */
public class TokenInfo {
    /**
     * Starts with no token and expiry 0, which shareStatus treats as expired.
     */
    private String accessToken = "";
    private long expiresTime = 0;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
