package com.braberel.beautycamera.view;

/**
 * Callback with a single method, refresh, taking no arguments.
 */
public interface LayoutListener {
    void refresh();
}
