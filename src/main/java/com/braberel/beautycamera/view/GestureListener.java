package com.braberel.beautycamera.view;

/**
 * Callback of AdjustBarView: onTap on every change of the value, onDrag with the value before
 * and after once a change is done.
 */
public interface GestureListener {
    public void onTap();
    
    public void onDrag(float oldValue, float newValue);
}
