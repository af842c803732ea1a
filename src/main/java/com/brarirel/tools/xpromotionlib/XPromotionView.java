/*
 * Collects promoted apps through ConstructAppListDataArray. On showXPromotionView it builds a
 * scrolling list of rows in code, each with an icon, name, description and an Open or Install
 * button, and lays it over the activity's content. Rows appear in the order they were added, and
 * each button's target is chosen when it is tapped.
 */
package com.brarirel.tools.xpromotionlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Cross-promotion list: one row per promoted app with its icon, name, description and an action
 * that opens the app when installed or its market page otherwise.
 */
public class XPromotionView {
    private final Activity m_activity;
    private final ArrayList<AppRow> m_rows = new ArrayList<AppRow>();

    static class AppRow {
        String name;
        String description;
        String packageName;
        boolean installed;
        Bitmap icon;
    }

    public XPromotionView(Activity activity) {
        m_activity = activity;
    }

    /**
     * installed is "true" or "false", as BrariRelGameHall passes it.
     */
    public void ConstructAppListDataArray(String name, String description, String packageName,
                                          String installed, Bitmap icon) {
        AppRow row = new AppRow();
        row.name = name;
        row.description = description;
        row.packageName = packageName;
        // Only the exact string "true" marks an app installed; null, "TRUE" or anything else
        // counts as not installed.
        row.installed = "true".equals(installed);
        row.icon = icon;
        m_rows.add(row);
    }

    /**
     * Adds the list over the activity's content and returns it, so the caller can remove it later.
     */
    public View showXPromotionView() {
        // Builds new views on every call, so calling it twice stacks a second list over the first.
        LinearLayout list = new LinearLayout(m_activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final AppRow app : m_rows) {
            LinearLayout row = new LinearLayout(m_activity);
            row.setPadding(8, 8, 8, 8);
            ImageView icon = new ImageView(m_activity);
            icon.setImageBitmap(app.icon);
            // The icon is 96 by 96 raw pixels, not scaled for density.
            row.addView(icon, new LinearLayout.LayoutParams(96, 96));

            LinearLayout texts = new LinearLayout(m_activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(m_activity);
            name.setText(app.name);
            name.setTextColor(0xFFFFFFFF);
            TextView description = new TextView(m_activity);
            description.setText(app.description);
            description.setTextColor(0xFFCCCCCC);
            texts.addView(name);
            texts.addView(description);
            // Zero width with weight 1 lets the text column take all the space left between the
            // icon and the button.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            Button action = new Button(m_activity);
            action.setText(app.installed ? "Open" : "Install");
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An installed app opens through its launch intent; when it is not installed,
                    // or has no launch intent, the market page for its package is opened instead.
                    Intent intent = app.installed
                            ? m_activity.getPackageManager().getLaunchIntentForPackage(app.packageName) : null;
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName));
                    }
                    m_activity.startActivity(intent);
                }
            });
            row.addView(action);
            list.addView(row);
        }
        // A ScrollView holds a single child, hence the one vertical LinearLayout wrapping all
        // rows.
        ScrollView view = new ScrollView(m_activity);
        view.setBackgroundColor(0xFF202020);
        view.addView(list);
        // Full-size params make the list cover the whole content area, above the existing layout.
        m_activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
