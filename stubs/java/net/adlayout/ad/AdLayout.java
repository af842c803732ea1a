package net.adlayout.ad;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdLayout ad view (an ad service, not rebuilt): a plain banner placeholder that
 * loads no ad and reports no events.
 */
public class AdLayout extends TextView {
    public AdLayout(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF000000);
        setBackgroundColor(0xFFE0E0E0);
    }

    public void setAdLayoutListener(AdLayoutListener listener) {
    }

    public void onDestroy() {
    }
}
