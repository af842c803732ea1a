package com.braberel.adlibs.admob;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the AdMob banner wrapper (an ad service, not rebuilt): start() puts a plain
 * banner placeholder into the given layout; no ad is fetched.
 */
public class AdMob {
    private final Activity activity;
    private TextView banner;

    public AdMob(Activity activity) {
        this.activity = activity;
    }

    public void set(String adUnitId) {
    }

    public void buildAd() {
        banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(0xFF000000);
        banner.setBackgroundColor(0xFFE0E0E0);
    }

    public void start(LinearLayout layout) {
        if (layout != null && banner != null) {
            layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        banner = null;
    }
}
