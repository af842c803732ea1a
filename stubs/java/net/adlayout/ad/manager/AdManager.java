package net.adlayout.ad.manager;

/**
 * Stand-in for the AdLayout SDK's manager (an ad service, not rebuilt): holds nothing to release.
 */
public class AdManager {
    public static void onDestroy() {
    }
}
