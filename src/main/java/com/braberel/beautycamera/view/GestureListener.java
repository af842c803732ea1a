package com.braberel.beautycamera.view;

/**
 * Callback for a tap and for drags given as translation amounts.
 */
public interface GestureListener {
    public void onTap();
    
    public void onDrag(float translateX, float translateY);
}
