package com.directtap;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the DirectTap ad SDK (an ad service, not rebuilt): icons are plain placeholder
 * squares and nothing is loaded.
 */
public class DirectTap {

    public static class Starter {
        public Starter(Activity activity, String appId) {
        }

        public void start() {
        }
    }

    public static class Icon {
        private final Activity activity;
        private int iconSize = 60;

        public Icon(Activity activity) {
            this.activity = activity;
        }

        public static void load(Activity activity) {
        }

        public Icon setLoadOnCreate(boolean loadOnCreate) {
            return this;
        }

        public Icon setIconSize(int iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        public View build() {
            View icon = new View(activity);
            icon.setBackgroundColor(0xFFB0B0B0);
            icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            return icon;
        }
    }
}
