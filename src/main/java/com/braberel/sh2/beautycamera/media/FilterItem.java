package com.braberel.sh2.beautycamera.media;

import android.graphics.drawable.Drawable;

/**
 * One entry of a filter list resource: the filter index, its label and its thumbnail.
 */
public class FilterItem {
    /**
     * Only index is final; text and drawable can be replaced from within this package.
     */
    private final int index;
    String text;
    Drawable drawable;

    public FilterItem(int index, String text, Drawable drawable) {
        this.index = index;
        this.text = text;
        this.drawable = drawable;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
