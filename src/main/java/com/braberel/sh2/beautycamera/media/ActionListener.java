/*
 * Callback whose onCancelled runs when the progress dialog shown through EffectPanel is cancelled.
 */
package com.braberel.sh2.beautycamera.media;

public interface ActionListener {
    public void onCancelled();
}
