/*
 * Handles a tap on a filter thumbnail, whose tag must be a FilterItem. It stores the item's index
 * in the layout and syncs it, then notifies itemClickListener with a null parent and zero position
 * and id, and finally refreshes the selection.
 */
package com.braberel.beautycamera.view;

import android.view.View;

import com.braberel.sh2.beautycamera.media.FilterItem;

class FilterClickListener implements View.OnClickListener {

    final FilterSpaceLayout layout;

    FilterClickListener(FilterSpaceLayout layout) {

        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        FilterItem item = (FilterItem) v.getTag();
        layout.effectIndex = item.getIndex();
        layout.syncEffectIndex(false);
        if (layout.itemClickListener != null) {
            layout.itemClickListener.onItemClick(null, v, 0, 0);
        }
        layout.updateSelection();
    }
}
