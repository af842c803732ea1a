package com.weibo.sdk.android;

/**
 * SDK settings. highResolution makes ImageCompressor keep pictures up to 1600 pixels instead of
 * 1024.
 */
public class AppConfig {
    /**
     * Process-wide and mutable; a change applies to every later compression.
     */
    public static boolean highResolution = false;
}
