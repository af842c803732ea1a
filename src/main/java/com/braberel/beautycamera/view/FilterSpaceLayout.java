/*
 * Fills a spaced row with one child view per filter from a FilterAdapter and marks selected the
 * child whose FilterItem index equals effectIndex. effectIndex can be loaded from or saved to
 * private preferences under a settable key.
 */
package com.braberel.beautycamera.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.braberel.sh2.beautycamera.media.FilterAdapter;
import com.braberel.sh2.beautycamera.media.FilterItem;

public class FilterSpaceLayout extends SpaceLayout {

    private BaseAdapter adapter = null;
    AdapterView.OnItemClickListener itemClickListener = null;
    int effectIndex = 0;
    private String prefKey = "default_key";

    /**
     * A single listener instance is shared by every child.
     */
    private OnClickListener childClickListener = new FilterClickListener(this);

    public FilterSpaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterList(int resId) {
        adapter = null;
        // Old children are removed before the new list is added, so calling this again does not
        // duplicate items.
        removeAllViews();

        adapter = new FilterAdapter(getContext(), resId);
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            // Each view is created fresh with no recycling; null views are skipped.
            View view = adapter.getView(i, null, null);
            if (view != null) {
                view.setOnClickListener(this.childClickListener);
                addView(view);
            }
        }

        updateSelection();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public void setEffectIndexKey(String key) {
        this.prefKey = key;
        // Setting a key immediately reloads effectIndex from storage.
        syncEffectIndex(true);
    }

    final void syncEffectIndex(boolean isRead) {
        SharedPreferences pref = getContext().getSharedPreferences("effect_index_info", Context.MODE_PRIVATE);
        if (pref != null) {
            if (isRead) {
                // The current value is the default, so a missing key leaves effectIndex unchanged.
                effectIndex = pref.getInt(this.prefKey, effectIndex);
            } else {
                // commit writes synchronously on the calling thread.
                pref.edit().putInt(this.prefKey, effectIndex).commit();
            }
        }
    }

    final void updateSelection() {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view != null) {
                // Every child's tag must be a FilterItem. Only the child with the matching index
                // is selected, and all others are cleared.
                view.setSelected((((FilterItem) view.getTag()).getIndex() == effectIndex));
            }
        }
    }
}
