package com.braberel.beautycamera.view;

/**
 * Receives the confirmed index from SingleChoiceDialog when it differs from the initial one.
 */
public interface OnChoiceSelectedListener {
    void onSelected(int selectedIndex);
}
